/*
 * Stand-in for the phone's messaging API (JSR-205), which MicroEmulator lacks: only the members
 * the app calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
