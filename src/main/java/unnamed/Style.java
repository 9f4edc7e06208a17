/*
 * Holds the text attributes one markup run uses, seeded from a Metrics object and left-aligned
 * by default.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Style {
	public int flags = 0;
	public int foreground;
	public int background;
	public int alignment;
	public boolean noBreak;
	public Metrics font;

	public Style(Metrics font) {
		this.foreground = font.getTextColor(false);
		this.background = font.getTextColor(true);
		this.alignment = Graphics.LEFT;
		this.font = font;
		this.noBreak = false;
	}
}
