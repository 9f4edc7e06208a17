/*
 * Base class for widgets that a ComponentContainer lays out, paints and sends keys to. Most live
 * properties have a default twin; the constructor and resetState copy defaults into the live
 * fields, so a changed default takes effect at the next reset. Style falls back to the container's
 * shared default layout, and both fonts are chosen by the pressed state. A subclass such as
 * BoxWidget stores its screen top in selection while painting, which onKeyEvent compares with the
 * screen's top and bottom before scrolling by a line or passing the key on.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	private boolean defaultFocusable;
	public boolean defaultVisible;
	public boolean defaultPressed;
	public boolean defaultLocked;
	public int defaultX;
	public int defaultY;
	public int defaultMarginRight;
	public int defaultMarginTop;
	public int defaultMarginLeft;
	public int defaultPadding;
	public int defaultOffset;
	public String defaultText;
	public String defaultLabel;
	public int defaultZOrder;
	public int defaultState;
	public int defaultSelection;
	public int defaultAlign;
	public boolean focusable;
	public boolean visible;
	public boolean locked;
	public boolean pressed;
	/** Paint the focused child once more, over its neighbours. */
	public boolean drawn;
	public int x;
	public int y;
	public int padding;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int offset;
	public String text;
	public String label;
	public int zOrder;
	public int state;
	public int selection;
	public int align;
	public Metrics style;
	public ComponentContainer screen;

	public Widget() {
		this.defaultFocusable = true;
		this.defaultVisible = true;
		this.defaultPressed = false;
		this.defaultLocked = false;
		this.defaultX = (this.x = 0);
		this.defaultY = (this.y = 0);
		this.defaultMarginLeft = (this.defaultPadding = 0);
		this.defaultMarginTop = (this.defaultMarginRight = 0);
		this.defaultOffset = 0;
		this.defaultText = "";
		this.defaultLabel = "DEFAULT";
		this.defaultZOrder = 0;
		this.defaultState = 0;
		this.defaultSelection = -1;
		this.defaultAlign = 4;
		this.style = null;
		this.focusable = this.defaultFocusable;
		this.visible = this.defaultVisible;
		this.locked = this.defaultLocked;
		this.pressed = this.defaultPressed;
		this.marginLeft = this.defaultMarginLeft;
		this.marginRight = this.defaultMarginRight;
		this.marginTop = this.defaultMarginTop;
		this.padding = this.defaultPadding;
		this.text = this.defaultText;
		this.label = this.defaultLabel;
		this.state = this.defaultState;
		this.offset = this.defaultOffset;
		this.selection = this.defaultSelection;
		this.align = this.defaultAlign;
		this.zOrder = this.defaultZOrder;
	}

	/**
	 * label, style and drawn are left untouched; subclasses extend this and call super first.
	 */
	public void resetState() {
		this.focusable = this.defaultFocusable;
		this.visible = this.defaultVisible;
		this.pressed = this.defaultPressed;
		this.locked = this.defaultLocked;
		this.state = this.defaultState;
		this.x = this.defaultX;
		this.y = this.defaultY;
		this.padding = this.defaultPadding;
		this.marginLeft = this.defaultMarginLeft;
		this.marginTop = this.defaultMarginTop;
		this.marginRight = this.defaultMarginRight;
		this.text = this.defaultText;
		this.offset = this.defaultOffset;
		this.zOrder = this.defaultZOrder;
		this.selection = this.defaultSelection;
		this.align = this.defaultAlign;
	}

	public void setOffset(final int offset, final int zOrder) {
		// marginTop is folded into the offset here, unlike the BoxWidget override.
		this.offset = offset + this.marginTop;
		this.zOrder = zOrder;
	}

	public int computeHeight() {
		if(this.visible) {
			// Hidden widgets take no height.
			return this.getFont().height + this.padding + this.marginLeft;
		}
		return 0;
	}

	public final int getHeight() {
		return this.computeHeight();
	}

	public void paint(final Graphics graphics, final int left, final int top, final int width, final int height) {
	}

	public void paintContent(final Graphics graphics, final int scroll, final int baseY, final int limit) {
	}

	public void handleKeyInput(final int keyAction) {
		// An actionable widget is marked pressed; any other hands the key to the screen.
		if(this.isActionable()) {
			this.pressed = true;
		} else {
			this.screen.scrollByKey(keyAction);
		}
	}

	public void clearPressed() {
		this.pressed = false;
	}

	public void onHide() {
	}

	public void onShow() {
	}

	public void onKeyEvent(final int keyCode, final int action) {
		switch(action) {
			case Canvas.UP:
				// UP scrolls up by one font line while the widget's top is above the screen top,
				// e.g. selection 10, screen top 20 and font 16 scroll by -16; once it fits, UP
				// goes to scrollByKey.
				if(this.selection < this.screen.top && this.visible) {
					this.screen.scrollBy(0 - this.getFont().height);
					return;
				}
				this.screen.scrollByKey(Canvas.UP);
				return;
			case Canvas.DOWN:
				// DOWN scrolls while the widget's bottom, less padding, lies below the screen
				// bottom.
				if(this.selection + this.computeHeight() - this.padding > this.screen.bottom && this.visible) {
					this.screen.scrollBy(this.getFont().height);
					return;
				}
				this.screen.scrollByKey(Canvas.DOWN);
				return;
			// Soft key -6 and FIRE both resume the screen.
			case -6:
			case Canvas.FIRE:
				this.screen.onResume();
				return;
			default:
				return;
		}
	}

	public void onPointerPressed(final int x, final int y) {
	}

	public String setLabel(final String label) {
		// Returns the label just stored.
		this.label = label;
		return this.label;
	}

	public int getContentHeight() {
		return 0;
	}

	public boolean isActionable() {
		return this.focusable && this.visible;
	}

	public final TextTruncator getFont() {
		// Both fonts follow pressed, so toggling pressed can change computed heights.
		return this.getActiveStyle().getMetrics(this.pressed);
	}

	public final TextTruncator getLabelFont() {
		return this.getActiveStyle().getBounds(this.pressed);
	}

	public final Metrics getActiveStyle() {
		if(this.style != null) {
			return this.style;
		}
		return ComponentContainer.defaultLayout;
	}

	public void paintWithStyle(final Graphics graphics, final int scroll, final int baseY, final int limit, final Viewport viewport) {
		// The viewport is ignored by default and painting goes to paintContent.
		this.paintContent(graphics, scroll, baseY, limit);
	}
}
