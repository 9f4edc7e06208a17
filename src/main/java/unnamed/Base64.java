/*
 * Encodes a byte array to Base64 through one encoder created when the class loads, collecting the
 * output in memory and returning it as a new array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Base64 {
    private static final Base64Encoder encoder;

    public static byte[] encode(final byte[] data) {
        // The buffer is sized to the padded encoded length, e.g. 5 input bytes give (5+2)/3*4 = 8
        // output bytes.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((data.length + 2) / 3 * 4);
        try {
            Base64.encoder.encode(data, 0, data.length, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch(IOException ex) {
            throw new RuntimeException(new StringBuffer().append("exception encoding base64 string: ").append(ex).toString());
        }
    }

    static {
        encoder = new Base64Encoder();
    }
}
