/*
 * Stand-in for the phone's camera (JSR-135 video capture), which MicroEmulator lacks: a player
 * whose video control takes its snapshot from an image file, named by the system property
 * camera.snapshot (default stubs/camera/snapshot.png).
 */
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

public final class CameraPlayer extends BasicPlayer implements VideoControl {
    public void realize() {
        setState(REALIZED);
    }

    public void prefetch() {
        setState(PREFETCHED);
    }

    public void close() {
        setState(CLOSED);
    }

    public String getContentType() {
        return "video/x-camera";
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        return "VideoControl".equals(type) ? this : null;
    }

    public Object initDisplayMode(int mode, Object canvas) {
        return null;
    }

    public void setDisplayFullScreen(boolean fullScreen) {
    }

    public void setVisible(boolean visible) {
    }

    public byte[] getSnapshot(String imageType) throws MediaException {
        try {
            return Files.readAllBytes(Paths.get(System.getProperty("camera.snapshot", "stubs/camera/snapshot.png")));
        } catch (IOException e) {
            throw new MediaException("No snapshot: " + e.getMessage());
        }
    }
}
