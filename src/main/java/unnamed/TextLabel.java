/*
 * Draws a block of wrapped text through TextCache in the area its container hands it, using the
 * container's style and selection state. A null text draws nothing and measures zero height.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Element {
    private String text;
    
    public TextLabel(final String text) {
        this.text = text;
    }
    
    public final int getContentWidth() {
        // Claims the full screen width as its preferred width.
        return GekkoMIDlet.getScreenWidth();
    }
    
    public final void paintContent(final LayoutContainer layoutContainer, final Graphics graphics, final boolean highlighted, final int x, final int availableWidth, final int y, final int availableHeight) {
        if(this.text == null) {
            return;
        }
        if(availableWidth > 0 && availableHeight > 0) {
            TextCache.drawText(graphics, this.text, x, y, availableWidth, availableHeight, layoutContainer.getStyle(), layoutContainer.selected);
        }
    }
    
    public final int getContentHeight() {
        if(this.text == null) {
            return 0;
        }
        // Height is measured for the width left after subtracting both side margins from measured,
        // with the owner's style.
        return TextCache.measureText(this.text, this.measured - this.marginLeft - this.marginRight, owner.getStyle());
    }
}
