/*
 * Stand-in for the phone's messaging API (JSR-205), which MicroEmulator lacks: one part of a
 * multipart message, holding a copy of its bytes.
 */
package javax.wireless.messaging;

public class MessagePart {
    private final byte[] content;
    private final String mimeType;
    private final String contentId;
    private final String contentLocation;

    public MessagePart(byte[] contents, int offset, int length, String mimeType, String contentId,
            String contentLocation, String enc) {
        content = new byte[length];
        System.arraycopy(contents, offset, content, 0, length);
        this.mimeType = mimeType;
        this.contentId = contentId;
        this.contentLocation = contentLocation;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMIMEType() {
        return mimeType;
    }

    public String getContentID() {
        return contentId;
    }

    public String getContentLocation() {
        return contentLocation;
    }
}
