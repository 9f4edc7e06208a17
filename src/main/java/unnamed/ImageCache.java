/*
 * Keeps named images, each described by a resource path or raw bytes and an optional target size,
 * and loads them on demand. A loaded image is held only through a weak reference, so getImage
 * decodes it again from the stored source once the garbage collector has cleared it. getImage
 * suppresses out-of-memory during a load, printing it and returning null.
 */
package unnamed;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
	private Hashtable entries;

	public ImageCache() {
		this.entries = new Hashtable();
	}

	public final void putImagePath(final String key, final String path) {
		// A size of 0 by 0 means the image is used at its natural size.
		this.putImagePath(key, path, 0, 0);
	}

	public final void putImagePath(final String key, final String path, final int width, final int height) {
		this.entries.put(key, new Entry(path, (byte[])null, width, height));
	}

	public final TiledImage getImage(final String key) {
		return this.loadImage(key, true);
	}

	/**
	 * Returns null for an unknown key; otherwise reuses the weakly held image while it is still
	 * alive, or else reloads it.
	 */
	private TiledImage loadImage(final String key, final boolean suppressOutOfMemory) {
		TiledImage tiledImage = null;
		final Entry entry;
		if((entry = (Entry)this.entries.get(key)) != null) {
			if(entry.ref != null) {
				tiledImage = (TiledImage)entry.ref.get();
			}
			if(tiledImage == null) {
				tiledImage = loadEntry(entry, suppressOutOfMemory);
			}
		}
		return tiledImage;
	}

	private static TiledImage loadEntry(final Entry entry, final boolean suppressOutOfMemory) {
		TiledImage tiledImage = null;
		try {
			if(entry.path != null) {
				tiledImage = new TiledImage(Image.createImage(entry.path));
				boolean needsScaling = false;
				// Scaling happens only for a nonzero requested side that differs by more than 5
				// pixels: a 100-wide image asked for at 104 stays as it is, at 110 it is scaled.
				if(entry.width != 0 && Math.abs(entry.width - tiledImage.getWidth()) > 5) {
					needsScaling = true;
				}
				if(entry.height != 0 && Math.abs(entry.height - tiledImage.getHeight()) > 5) {
					needsScaling = true;
				}
				if(needsScaling) {
					tiledImage = tiledImage.scaleTo(entry.width, entry.height, 1);
				}
				entry.ref = new WeakReference(tiledImage);
			} else if(entry.bytes != null) {
				// Byte images use the sized constructor only when both dimensions are set.
				if(entry.width == 0 || entry.height == 0) {
					tiledImage = new TiledImage(Image.createImage(entry.bytes, 0, entry.bytes.length));
				} else {
					tiledImage = new TiledImage(Image.createImage(entry.bytes, 0, entry.bytes.length), entry.width, entry.height, 1);
				}
				entry.ref = new WeakReference(tiledImage);
			}
		} catch(OutOfMemoryError error) {
			error.printStackTrace();
			if(!suppressOutOfMemory) {
				throw error;
			}
		} catch(IOException ex) {
			// An unreadable resource is printed and leaves the result null.
			ex.printStackTrace();
		}
		return tiledImage;
	}

	public final void putImageBytes(final String key, final byte[] bytes, final int width, final int height) {
		// The image is decoded straight away so a bad source shows up here; any throwable that
		// escapes the load removes the entry again.
		this.entries.put(key, new Entry(null, bytes, width, height));
		try {
			this.getImage(key);
		} catch(Throwable t) {
			t.printStackTrace();
			this.entries.remove(key);
		}
	}

	/**
	 * Source of one key's image; loadEntry checks path before bytes, and ref holds the last
	 * decoded image weakly.
	 */
	private static final class Entry {
		public String path;
		public final byte[] bytes;
		public int width;
		public int height;
		public WeakReference ref;

		Entry(final String path, final byte[] bytes, final int width, final int height) {
			this.path = path;
			this.bytes = bytes;
			this.width = width;
			this.height = height;
		}
	}
}
