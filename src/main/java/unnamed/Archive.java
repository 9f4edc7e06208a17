/*
 * Reads a binary archive from the stream held since construction: load checks a leading int
 * marker, reads an entry count and a version, then per entry an id, a size and an entry built from
 * the same data stream, filling three index-aligned arrays that release later drops.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Archive {
    public int flags;
    public int[] ids;
    public int[] sizes;
    public PathRasterizer[] entries;
    public int version;
    private InputStream input;

    public Archive(InputStream in) {
        this.input = in;
    }

    // Reads the header and all entries, then drops the source stream
    public final void load() throws IOException {
        DataInputStream in = new DataInputStream(new BufferingInputStream(input));
        int magic = in.readInt();
        // Any other leading value aborts before any array is allocated.
        if (magic != 606225011) {
            throw new IOException("Wrong magic");
        }
        int count = in.readInt();
        this.version = in.readInt();
        entries = new PathRasterizer[count];
        ids = new int[count];
        sizes = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = in.readInt();
            sizes[i] = in.readInt();
            entries[i] = new PathRasterizer(in);
        }
        try {
            in.close();
        } catch (Exception ignored) {
        }
        input = null;
    }

    public final void release() {
        entries = null;
        ids = null;
        sizes = null;
    }
}
