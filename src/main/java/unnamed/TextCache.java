/*
 * Caches text layouts in a fixed table of 15 keys so that measuring and drawing the same text,
 * style and width reuse one StringUtil. Lookups scan the table in order; a new key takes the first
 * empty slot or, once the table is full, replaces the key whose layout has the smallest
 * lastUpdate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextCache {
	public static int cacheSize;
	public static TextCacheKey[] cache;

	private static StringUtil findEntry(final TextCacheKey textCacheKey) {
		for(int i = 0; i < TextCache.cache.length; ++i) {
			if(TextCache.cache[i] != null && TextCache.cache[i].equals(textCacheKey)) {
				return TextCache.cache[i].layout;
			}
		}
		return null;
	}

	private static void storeEntry(final TextCacheKey textCacheKey) {
		int i;
		for(i = 0; i < TextCache.cache.length && TextCache.cache[i] != null; ++i) {
		}
		if(i < TextCache.cache.length) {
			TextCache.cache[i] = textCacheKey;
		} else {
			TextCache.cache[findOldest()] = textCacheKey;
		}
	}

	private static int findOldest() {
		// Starts at slot 0 and moves only to a strictly smaller lastUpdate, so ties keep the
		// lowest index; it runs only when every slot is filled.
		int n = 0;
		for(int i = 1; i < TextCache.cache.length; ++i) {
			if(TextCache.cache[n].layout.lastUpdate > TextCache.cache[i].layout.lastUpdate) {
				n = i;
			}
		}
		return n;
	}

	private static StringUtil getOrCreate(final TextCacheKey textCacheKey) {
		final StringUtil entry;
		if((entry = findEntry(textCacheKey)) != null) {
			return entry;
		}
		final StringUtil layout = new StringUtil(textCacheKey);
		// The new key carries its own layout, which findEntry returns on later hits.
		textCacheKey.layout = layout;
		storeEntry(textCacheKey);
		return layout;
	}

	public static int drawText(final Graphics graphics, final String text, final int x, final int y, final int width, int height, final Metrics style, final boolean selected) {
		// A zero or negative width draws nothing and returns 0; a height of 0 is replaced by the
		// measured height.
		if(width <= 0) {
			return 0;
		}
		if(height == 0) {
			height = measureText(text, width, style);
		}
		// When height was 0, measureText has just stored a layout for an equal key, so this lookup
		// finds it.
		final TextCacheKey textCacheKey = new TextCacheKey(text, style, width);
		final StringUtil layout = getOrCreate(textCacheKey);
		layout.paint(graphics, x, y, height, selected);
		return layout.getHeight();
	}

	public static int measureText(final String text, final int width, final Metrics style) {
		if(width <= 0) {
			return 0;
		}
		final TextCacheKey textCacheKey = new TextCacheKey(text, style, width);
		return getOrCreate(textCacheKey).getHeight();
	}

	static {
		TextCache.cacheSize = 15;
		TextCache.cache = new TextCacheKey[TextCache.cacheSize];
	}
}
