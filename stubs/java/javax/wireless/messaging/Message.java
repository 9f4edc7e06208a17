/*
 * Stand-in for the phone's messaging API (JSR-205), which MicroEmulator lacks: only the members
 * the app calls.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
