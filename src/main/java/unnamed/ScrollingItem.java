/*
 * A widget that draws a TiledImage at the horizontal center of the screen, anchored right, left or
 * centered, and takes its height from the image. In isActionable it becomes focusable when it is
 * taller than the dialog content area; otherwise it scrolls the screen by one text line to bring
 * itself into view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollingItem extends Widget {
    public boolean topVisible = false;

    public boolean bottomVisible = false;

    /**
     * Set from the public flags when the object is created, while they are still false. resetState
     * copies them again, so changes to topVisible or bottomVisible apply only after a reset.
     */
    private boolean topShown = topVisible;

    private boolean bottomShown = bottomVisible;

    public TiledImage content;

    public ScrollingItem() {
    }

    public void resetState() {
        super.resetState();
        topShown = topVisible;
        bottomShown = bottomVisible;
    }

    public int computeHeight() {
        if (content != null)
            return content.getHeight()
                    + marginLeft + padding;
        else
            return 0;
    }

    public void paintContent(Graphics g, int top, int bottom, int left) {
        // Keeps the computed y in selection, which isActionable later compares with the screen's
        // top and bottom.
        selection = zOrder + bottom - top + padding;
        if (content != null) {
            // If topShown is set the image is right-anchored at the center x; else if bottomShown
            // is set it is left-anchored; otherwise it is centered. topShown wins when both are
            // set.
            if (topShown)
                paintContent(g, selection, Graphics.TOP | Graphics.RIGHT);
            else if (bottomShown)
                paintContent(g, selection, Graphics.TOP | Graphics.LEFT);
            else
                paintContent(g, selection, Graphics.TOP | Graphics.HCENTER);

        }
    }

    public void paintContent(Graphics g, int top, int i1) {
        // x is half the visible width, so the anchor decides which side of that center line the
        // image sits on.
        content.draw(g, screen.getVisibleWidth() / 2, top, i1);
    }

    public boolean isActionable() {
        int spacing = getFont().height;
        // Example: a 300-pixel image plus a 12-pixel line exceeds a contentHeight of 280, so the
        // item becomes focusable.
        boolean tooBig = computeHeight() + spacing > DialogCanvas.contentHeight;
        // Once focusable, an item stays focusable while visible; an invisible item is never
        // focusable.
        focusable = (tooBig || focusable) && visible;
        if (!focusable) {
            if (selection < screen.top)
                screen.scrollBy(0 - spacing);
            else if (selection + computeHeight() > screen.bottom)
                screen.scrollBy(spacing);
        }
        return focusable;
    }
}
