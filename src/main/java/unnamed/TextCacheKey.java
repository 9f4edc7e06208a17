/*
 * Identifies a text layout by string, style object and maximum width, plus the style's base width
 * recorded when the key is made, and carries the layout built for it.
 */
package unnamed;

public final class TextCacheKey {
	public String text;
	public Metrics style;
	public int maxWidth;
	public int styleHash;
	public StringUtil layout;

	public TextCacheKey(final String text, final Metrics style, final int maxWidth) {
		this.text = text;
		this.style = style;
		this.maxWidth = maxWidth;
		this.styleHash = style.getBaseWidth();
	}

	public final boolean equals(final Object o) {
		final TextCacheKey textCacheKey = (TextCacheKey)o;
		// The style must be the same object and still report the recorded base width, so once a
		// style's base width changes its older entries stop matching; the argument must be a
		// TextCacheKey or the cast throws.
		return this.text.equals(textCacheKey.text) && this.maxWidth == textCacheKey.maxWidth && this.style == textCacheKey.style && this.styleHash == textCacheKey.style.getBaseWidth();
	}
}
