/*
 * Draws a one-line text label inside a filled, bordered box that is left-placed, centered or
 * right-aligned on the screen, and turns keys and taps into screen actions. paintContent works out
 * the box width from the measured text plus x, y, marginTop and marginRight, stores the box's
 * screen top in selection and the clip limit in clipWidth, then paints the box and the centered
 * text. onKeyEvent later reads selection and clipWidth to decide whether DOWN scrolls by a line,
 * so it depends on an earlier paint.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BoxWidget extends Widget {
    public int defaultMinWidth;
    public int defaultBoxAlign;
    public int defaultColor;
    public int defaultBorderSize;
    public int defaultCornerSize;
    private int minWidth;
    public int clipWidth;
    private int contentWidth;
    public int boxAlign;
    private int color;
    public int borderSize;
    private int cornerSize;
    
    public BoxWidget() {
        this.defaultMinWidth = 0;
        this.defaultBoxAlign = 4;
        this.defaultColor = 0;
        this.minWidth = this.defaultMinWidth;
        this.boxAlign = this.defaultBoxAlign;
        this.color = this.defaultColor;
        // Border and corner sizes start at zero; resetState copies these defaults into borderSize
        // and cornerSize.
        this.defaultBorderSize = (this.defaultCornerSize = 0);
    }
    
    public final void resetState() {
        super.resetState();
        this.minWidth = this.defaultMinWidth;
        this.boxAlign = this.defaultBoxAlign;
        this.color = this.defaultColor;
        this.borderSize = this.defaultBorderSize;
        this.cornerSize = this.defaultCornerSize;
    }
    
    public final int computeHeight() {
        if(this.visible) {
            // Unlike the base class, this uses the label font and also counts border and corner
            // size.
            return this.getLabelFont().height + this.padding + this.marginLeft + this.borderSize + this.cornerSize;
        }
        return 0;
    }
    
    private int computeContentWidth() {
        // Adds a fixed 10 plus marginTop, marginRight, x and y to the text width and stores the
        // sum in contentWidth, then returns the larger of that and minWidth. Example: text 40 wide
        // with every extra 0 and minWidth 60 returns 60 while contentWidth holds 50.
        this.contentWidth = this.getLabelFont().measureText(this.text) + 10 + this.marginTop + this.marginRight + this.x + this.y;
        if(this.minWidth > this.contentWidth) {
            return this.minWidth;
        }
        return this.contentWidth;
    }
    
    public final void setOffset(final int offset, final int zOrder) {
        // Overrides the base version so marginTop is not added to offset; marginTop is counted in
        // the box width instead.
        this.offset = offset;
        this.zOrder = zOrder;
    }
    
    public final void paintContent(final Graphics graphics, final int scroll, final int baseY, final int clipWidth) {
        this.clipWidth = clipWidth;
        // boxAlign 1 centers the box in the visible width, 8 right-aligns it inside the side
        // margin, and any other value shifts the stored offset by x. Example: visible width 240
        // and box width 100 give offset 120 - 50 = 70.
        if(this.boxAlign == 1) {
            this.offset = this.screen.getVisibleWidth() / 2 - this.computeContentWidth() / 2;
        } else if(this.boxAlign == 8) {
            this.offset = this.screen.getVisibleWidth() - GekkoMIDlet.getSideMargin() - this.computeContentWidth();
        } else {
            // This adds to whatever offset already holds, so setOffset has to run before each
            // paint for the position to stay fixed.
            this.offset += this.x;
        }
        // selection becomes the box's top on screen: its z-order position plus the base y and the
        // border, less the scroll.
        this.selection = this.zOrder + baseY + this.borderSize - scroll;
        // The box is drawn narrower than the computed width by x + y and shorter than
        // computeHeight by the corner and border sizes.
        this.paint(graphics, this.offset, this.selection, this.computeContentWidth() - (this.x + this.y), this.computeHeight() - (this.cornerSize + this.borderSize));
        // The text is centered on the full computed width and sits padding pixels below the box
        // top.
        this.getLabelFont().drawText(graphics, this.text, this.offset + this.computeContentWidth() / 2, this.selection + this.padding, Graphics.TOP | Graphics.HCENTER);
    }
    
    public final void onKeyEvent(final int keyCode, final int action) {
        // Soft key -6, or FIRE from any key but 5, resumes the screen; a FIRE, UP or DOWN action
        // that came from key 5, 2 or 8 does nothing here.
        if(action == -6 || (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)) {
            this.screen.onResume();
            return;
        }
        if(action == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            this.screen.scrollByKey(Canvas.UP);
            return;
        }
        if(action == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            // Scrolls by one font line while the box's bottom, less padding and border, lies past
            // the clipWidth recorded by the last paint; otherwise DOWN goes to the screen.
            if(this.selection + this.computeHeight() - this.padding - this.borderSize > this.clipWidth && this.visible) {
                this.screen.scrollBy(this.getFont().height);
                return;
            }
            this.screen.scrollByKey(Canvas.DOWN);
        }
    }
    
    public final void onPointerPressed(final int x, final int y) {
        // Any tap resumes the screen, as FIRE does.
        this.screen.onResume();
    }
    
    public final void paint(final Graphics graphics, final int left, final int top, final int width, final int height) {
        // Fill and border colors follow the pressed state; when both are zero the color is still
        // set but no box is drawn.
        final int fill = this.getActiveStyle().getFillColor(this.pressed);
        final int border = this.getActiveStyle().getBorderColor(this.pressed);
        graphics.setColor(fill);
        if(fill != 0 || border != 0) {
            ScreenPainter.drawBorderedBox(graphics, left, top, width, height, this.color, 48, fill, fill, border, 1, 0, 100, -1, 1);
        }
    }
}
