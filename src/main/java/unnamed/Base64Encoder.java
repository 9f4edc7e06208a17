/*
 * Encodes a byte range as standard Base64 text, using the 64-character alphabet and '=' padding,
 * and writes it to an output stream. The constructor fills a reverse table from the alphabet so
 * that each character code maps back to its 6-bit value.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64Encoder {
    public final byte[] alphabet = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
			'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
			'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '+', '/' };

	public byte padding = '=';

	/**
	 * Indexed by character code. All 64 alphabet bytes are ASCII, so 128 entries cover them;
	 * entries for characters outside the alphabet stay zero.
	 */
	public final byte[] decodeTable = new byte[128];

	private void buildDecodeTable() {
		for (int i = 0; i < alphabet.length; i++) {
			decodeTable[alphabet[i]] = (byte) i;
		}
	}

	public Base64Encoder() {
		buildDecodeTable();
	}

	/**
	 * Encode some bytes in a buffer and return the number of characters written.
	 */
	public int encode(byte[] input, int offset, int len, OutputStream out)
	        throws IOException {
		// Full 3-byte groups go through the loop, and the 1 or 2 leftover bytes go through the
		// switch, with zero fill and padding.
		int remainder = len % 3;
		int rounded = len - remainder;
		int i = offset;

		while (i < offset + rounded) {
			int b1 = (input[i++] & 0xff);
			int b2 = (input[i++] & 0xff);
			int b3 = (input[i++] & 0xff);

			out.write(alphabet[(b1 >>> 2) & 0x3f]);
			out.write(alphabet[((b1 << 4) | (b2 >>> 4)) & 0x3f]);
			out.write(alphabet[((b2 << 2) | (b3 >>> 6)) & 0x3f]);
			out.write(alphabet[b3 & 0x3f]);

		}
		// Example: len 5 gives rounded 3 and remainder 2, so the loop writes 4 characters and the
		// tail writes 3 characters plus one '='.
		switch (remainder) {
		case 2: {
			int b1 = (input[offset + rounded] & 0xff);
			int b2 = (input[offset + rounded + 1] & 0xff);
			int b3 = 0;

			out.write(alphabet[(b1 >>> 2) & 0x3f]);
			out.write(alphabet[((b1 << 4) | (b2 >>> 4)) & 0x3f]);
			out.write(alphabet[((b2 << 2) | (b3 >>> 6)) & 0x3f]);
			out.write(padding);
			break;
		}
		case 1: {
			int b1 = (input[offset + rounded] & 0xff);
			int b2 = 0;

			out.write(alphabet[(b1 >>> 2) & 0x3f]);
			out.write(alphabet[((b1 << 4) | (b2 >>> 4)) & 0x3f]);
			out.write(padding);
			out.write(padding);
			break;
		}
		}
		// Every group yields 4 characters, a padded tail included, so len 5 returns 4 + 4 = 8, and
		// len 0 writes nothing and returns 0.
		return (rounded / 3 * 4) + (remainder == 0 ? 0 : 4);
	}
}
