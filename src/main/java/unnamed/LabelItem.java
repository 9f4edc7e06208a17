/*
 * Draws an editor row: an optional filled and bordered box, label text placed by the align bits,
 * and then the inherited editor content clipped to the box. Each active setting has a base twin
 * that resetState copies back, so changes to an active value last only until the next reset.
 * paintContent shifts the inherited selection coordinate while drawing, and returns it to the
 * value it set at its start.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

final public class LabelItem extends Editor {

	/** Extra vertical offset used when the label wraps above the content */
	public int baseExtra = 0;
	/** Extra vertical offset used when the label wraps above the content */
	public int extra = baseExtra;
	/** Should the label text wrap lines or not*/
	public boolean wrapText = false;
	/**
	 * Set from wrapText only in resetState, so a change to wrapText takes effect after the next
	 * reset.
	 */
	private boolean wrapTextActive = wrapText;
	/** Default width for labels */
	public int defaultWidth = GekkoMIDlet.getScreenWidth();
	/** Horizontal offset for labels */
	public int baseTopOffset = 0;
	/** Horizontal offset for labels */
	public int topOffset = baseTopOffset;
	/** Vertical offset for labels */
	public int baseLeftOffset = 0;
	/** Vertical offset for labels */
	private int leftOffset = baseLeftOffset;
	/** Max width of label text */
	public int maxWidth = defaultWidth;
	/** Default padding for label text */
	public static int DEFAULT_PADDING = 5;
	/** Padding for label text */
	private int textPadding = DEFAULT_PADDING;
	/** Hides the text drawn in place of an empty centred label */
	public boolean hidden = false;

	/** Constructor: creates a label item*/	
	public LabelItem() {
		resetState();
	}

	/** resets variables declared in subclass*/
	public final void resetState() {
		super.resetState();
		padding = defaultPadding;
		marginLeft = defaultMarginLeft;
		extra = baseExtra;
		wrapTextActive = wrapText;
		maxWidth = defaultWidth;
		textPadding = DEFAULT_PADDING;
		topOffset = baseTopOffset;
		leftOffset = baseLeftOffset;
	}

	/**
	 * Adds padding, marginLeft, one pixel and leftOffset to the font height, and wrapping adds a
	 * second line plus extra. Example: font 10, padding 2, marginLeft 3 and leftOffset 0 give 16,
	 * or 30 when wrapping with extra 4.
	 */
	public final int measureHeight() {

		int result = getFont().height;

		if (isWrapping()) {
			result = getFont().height * 2 + padding + marginLeft + 1
					+ leftOffset + extra;
		} else if (text != null && text.length() > 0) {
			result = getFont().height + padding + marginLeft + 1
					+ leftOffset;
		} else {
			result += padding + marginLeft + 1 + leftOffset;
		}

		return result;
	}

	private boolean isWrapping() {
		// True only for non-empty text, an align value other than 1, and wrapTextActive.
		return hasText() && align != 1 ? wrapTextActive : false;
	}

	private boolean hasText() {
		return this.text != null && !this.text.equals("");
	}

	/**
	 * Starts from the visible width minus bar height, side margin, marginTop, marginRight and
	 * topOffset. Single-line text then takes off 5 more unless align is 1. With align bit 4 it
	 * also takes off screen.contentHeight when that is 0 or more, or otherwise the text width. The
	 * result is capped at maxWidth. Example: 240 visible, bar 10, margin 5 and others 0 give 225,
	 * then 220, then 160 for text 60 wide.
	 */
	private int getMaxTextWidth() {
		int result = screen.getVisibleWidth()
				- (GekkoMIDlet.getBarHeight() + GekkoMIDlet.getSideMargin()
						+ marginTop + marginRight + topOffset);

		if (align != 1 && hasText() && !isWrapping())
			result -= 5;
		if (!isWrapping() && hasText() && (align & 4) == 4) {
			if (screen.contentHeight > -1) {
				result -= screen.contentHeight;
			} else {
				result -= getFont().measureText(this.text);
			}
		}

		return maxWidth < result ?
						maxWidth : result;
	}

	public final void paintContent(Graphics g, int scroll, int width, int height) {

	    int w = getMaxTextWidth();
	    // selection serves as the top y for the box and the text. Each later shift is undone
	    // before the method returns.
	    selection =  zOrder+ leftOffset +width - scroll;
		int textHeight = getFont().height;
		int offsetY = GekkoMIDlet.getBarHeight();
		
		if (isWrapping()) {
			selection += textHeight + extra;
		} else if ((align & 4) == 4 && hasText()) {
			offsetY = offsetY + state + 5;
		}
		int x = offsetY + topOffset;
		
		// With wrapTextActive the box is shorter by the active style height.
		this.drawBox(g, x, selection + leftOffset, w,
				wrapTextActive ? measureHeight() - getActiveStyle().getHeight() : measureHeight());

		if (hasText()) {
			if (!isWrapping()) {
				if ((align & 4) == 4) {				
					x -= state + 5;				
				}
			} else {
				selection -= textHeight + extra;
			}
			if ((align & 4) == 4) {	
				getLabelFont().drawText(
						g,
						this.text,
						((align & 4) == 4) ? 
								GekkoMIDlet.getBarHeight() + topOffset : x + w,
						selection, Graphics.TOP | Graphics.LEFT);
			}
			if (isWrapping()) {
				selection += textHeight + extra;
			} else if ((align & 4) == 4) {
				x += state + 5;
			}
		}

		int extraWidth = 0;
		selection += leftOffset;
		// If the item is pressed and the label plus separator overflows the box less both
		// paddings, startX moves left so the text's right end meets the right padding. Example:
		// text 120 wide, w 100 and textPadding 5 give extraWidth 30.
		if (pressed
				&& getFont().measureText(
						new StringBuffer(String.valueOf(label)).append(
								separator).toString()) > w - 2 * textPadding) {
			extraWidth = getFont().measureText(
					new StringBuffer(String.valueOf(label)).append(
							separator).toString())
					+ 2 * textPadding - w;
		}
		
		this.rightBound = x;
		this.startX = x + textPadding - extraWidth + marginTop;

		// An empty label with align bit 1 shows the item text in its place, unless hidden is set.
		if ((align & 1) == 1 && label.length() == 0 && !hidden) {
			getLabelFont().drawText(g, text, startX, selection,
					Graphics.TOP | Graphics.LEFT);
		}

		ScreenPainter.pushClip(g, x, selection, w, measureHeight());
		this.selection += padding;
		super.paintContent(g, scroll, width, height);
		this.selection -= padding;
		ScreenPainter.popClip(g);

		if (isWrapping()) {
			selection -= textHeight + extra;
		}
		selection -= leftOffset;
	}

	public final int getContentHeight() {
		return this.text != null ? getLabelFont().measureText(
				this.text) : 0;
	}

	public final void drawBox(Graphics g, int x, int y, int w, int h) {
		int i = 0;
		// A colour of 0 skips the fill, and below the border, so pure black cannot be used for
		// either.
		if ((i = this.getActiveStyle().getFillColor(this.pressed)) != 0) {
			g.setColor(i);
			g.fillRect(x, y, w, h);
		}

		if ((i = this.getActiveStyle().getBorderColor(this.pressed)) != 0) {
			g.setColor(i);
			g.drawRect(x, y, w, h);
		}
	}

}
