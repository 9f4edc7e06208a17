/*
 * Stand-in for the phone's media manager (JSR-135). It stands before MicroEmulator's Manager on
 * the classpath, whose createPlayer(String) answers null: here "capture://video" opens the camera
 * stand-in.
 */
package javax.microedition.media;

import java.io.IOException;

import stubs.CameraPlayer;

public final class Manager {
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if ("capture://video".equals(locator)) {
            return new CameraPlayer();
        }
        throw new MediaException("No player for " + locator);
    }
}
