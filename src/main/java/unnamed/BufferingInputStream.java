/*
 * Wraps an InputStream in a ByteArrayInputStream. The buffer is filled once in the constructor. It
 * is refilled on demand by moving the unread bytes to the front and reading more from the source.
 * I/O failures are swallowed, so reads fall back to whatever is already buffered, and mark/reset
 * is reported as unsupported.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BufferingInputStream extends ByteArrayInputStream {

	private final InputStream source;

	public BufferingInputStream(final InputStream source) {
		this(source, 8192);
	}

	private BufferingInputStream(final InputStream source, final int bufferSize) {
		super(allocateBuffer(bufferSize));
		this.source = source;
		try {
			this.count = source.read(this.buf, 0, this.buf.length);
			// an empty source reports -1
			if (this.count < 0) {
				this.count = 0;
			}
		} catch (final IOException ex) {
			this.count = 0;
		}
	}

	/**
	 * Halves the size after each OutOfMemoryError (8192, 4096, 2048 and so on down to 16) and
	 * stops at the first array that can be allocated.
	 */
	private static byte[] allocateBuffer(int size) {
		byte[] buf = null;
		for (; buf == null && size > 10; size /= 2) {
			try {
				buf = new byte[size];
			} catch (final OutOfMemoryError ex) {
			}
		}
		return buf;
	}

	public final int read() {
		try {
			this.fill(1);
		} catch (IOException ex) {
		}
		return super.read();
	}

	private void fill(final int minimum) throws IOException {
		int buffered = super.available();
		if (buffered < minimum) {
			// Compacts the buffer: with pos 8000 and count 8192, the 192 unread bytes move to
			// 0..191 and the source fills from index 192 on.
			System.arraycopy(this.buf, this.pos, this.buf, 0, buffered);
			final int actual = this.source.read(this.buf, buffered, 8192 - buffered);
			this.pos = 0;
			// at end of stream read returns -1, which must not shrink the buffered data
			this.count = buffered + (actual > 0 ? actual : 0);
		}
	}

	public final synchronized int available() {
		try {
			return super.available() + this.source.available();
		} catch (IOException ex) {
			return super.available();
		}
	}

	public final boolean markSupported() {
		return false;
	}

	public final synchronized long skip(final long n) {
		// Buffered bytes are skipped first, and only the shortfall is taken from the source.
		long skipped = super.skip(n);
		if (skipped < n) {
			try {
				skipped += this.source.skip(n - skipped);
			} catch (IOException ex) {
				;
			}
		}
		return skipped;
	}

	public final synchronized int read(final byte[] b, final int off, final int len) {
		try {
			this.fill(len);
		} catch (IOException ex) {
		}
		return super.read(b, off, len);
	}

	public final synchronized void close() throws IOException {
		super.close();
		this.source.close();
	}
}
