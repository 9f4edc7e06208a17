/*
 * Holds the text attributes one markup run uses, seeded from a Metrics object and left-aligned (4)
 * by default.
 */
package unnamed;

public final class Style {
	public int flags = 0;
	public int foreground;
	public int background;
	public int alignment;
	public boolean noBreak;
	public Metrics font;

	public Style(Metrics font) {
		this.foreground = font.getWidth(false);
		this.background = font.getWidth(true);
		this.alignment = 4;
		this.font = font;
		this.noBreak = false;
	}
}
