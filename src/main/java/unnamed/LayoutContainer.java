/*
 * Lays out and draws one row of child Elements in a box, with insets inside the box and margins
 * outside it. layout gives each child a width in a column array, taking children in descending
 * sizeMode order and leaving the remainder in the array's last slot. paint fills and borders the
 * box, then draws the children left to right in those widths. The parent must be set, as attach
 * does, before style lookup or requestRepaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LayoutContainer {
    public Element[] children;
    public boolean enabled = true;
    private int maxHeight = -1;
    private int minHeight = -1;
    public boolean selected = false;
    public int weight = 0;
    public ItemContainer parent;
    /**
     * Column widths written by layout into the caller's own array; null until layout runs, which
     * getHeight also checks.
     */
    private int[] sizes;
    public int insetTop;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int marginTop;
    public int marginBottom;
    public int marginLeft;
    public int marginRight;
    private int lastIndex;
    public Metrics style;
    public int index;
    /**
     * Child index before which half the leftover width is inserted; the default lies beyond any
     * usual child count, so nothing shifts.
     */
    public int focusIndex = 9999;
    /**
     * Distance from focusIndex to the child before which the other half goes.
     */
    public int gap = 0;

    public LayoutContainer() {
    }

    public LayoutContainer(Element[] children) {
        this.children = children;
    }

    /**
     * A non-label gets one PollOption with no child margins and 2-pixel container insets; a label
     * gets one TextLabel with its own 2-pixel margins. Both get 4-pixel outer margins.
     */
    public LayoutContainer(String text, boolean isLabel, int isIteractive) {
        if (!isLabel) {
            this.children = new Element[1];
            this.children[0] = new PollOption(text);
            this.children[0].setMargins(0, 0, 0, 0);
            setInsets(2, 2, 2, 2);
        } else {
            this.children = new Element[1];
            this.children[0] = new TextLabel(text);
            this.children[0].setMargins(2, 2, 2, 2);
        }
        this.weight = isIteractive;
        setMargins(4, 4, 4, 4);
    }

    /**
     * Example: visible width 240 with 4-pixel margins gives a 232-wide box; 2-pixel insets leave
     * the children 228, starting 6 pixels in. The box and the children each get their own clip.
     */
    public final void paint(ItemContainer artist, Graphics g, int offset, int i) {
        int xOffset = this.marginLeft;
        int width = artist.screen.getVisibleWidth() - this.marginRight - this.marginLeft;
        offset += this.marginTop;
        // Highlighted only when the parent's selected row is this index, the parent reports a
        // press and the row is enabled.
        this.selected = artist == null ? true : artist.selectedIndex == i && artist.pressed && this.enabled;
        ScreenPainter.pushClip(g, xOffset, offset, width, this.getHeight() + this.insetBottom + this.insetTop);
        this.paintBox(g, xOffset, offset, width, this.getHeight() + this.insetBottom + this.insetTop);
        ScreenPainter.popClip(g);
        xOffset += this.insetLeft;
        offset += this.insetTop;
        int w = width - (this.insetLeft + this.insetRight);
        ScreenPainter.pushClip(g, xOffset, offset, w, this.getHeight());
        this.paintChildren(g, xOffset, offset, this.getHeight(), i);
        ScreenPainter.popClip(g);
    }

    private void paintChildren(Graphics g, int xPos, int yPos, int height, int index) {
        if (this.children != null && this.sizes != null) {
            for (int i = 0; i < this.children.length; ++i) {
                int itemW = this.sizes[i];
                // Leftover width is split around the focused group
                if (this.sizes[this.lastIndex] > 0) {
                    // Example: leftover 20, focusIndex 1 and gap 2 move child 1 onward 10 pixels
                    // right, and child 3 onward another 10.
                    int half = this.sizes[this.lastIndex] / 2;
                    if (this.focusIndex == i) {
                        xPos += half;
                    }
                    if (this.focusIndex + this.gap == i) {
                        xPos += half;
                    }
                }
                this.children[i].paintAt(this, g, this.selected && DialogCanvas.inputEnabled, xPos, itemW, yPos, height, index);
                xPos += itemW;
            }
        }
    }

    /**
     * Before layout, a positive minHeight answers alone. Otherwise the tallest child is clamped:
     * children 12 and 18 with minHeight 20 give 20; with maxHeight 16 they give 16. No children
     * and no bounds give -1.
     */
    public int getHeight() {
        int h;
        if (this.minHeight > 0 && this.sizes == null) {
            return this.minHeight;
        }
        h = -1;
        for (int i = 0; i < this.children.length; ++i) {
            h = Math.max(h, this.children[i].getOuterHeight());
        }
        if (this.minHeight != -1) {
            h = Math.max(this.minHeight, h);
        }
        if (this.maxHeight != -1) {
            h = Math.min(this.maxHeight, h);
        }
        return h;
    }

    public final int getOuterHeight() {
        return this.getHeight() + this.marginTop + this.marginBottom + this.insetTop + this.insetBottom;
    }

    /**
     * Sets the back-reference used by getStyle and requestRepaint, and makes this row each child's
     * owner.
     */
    public final void attach(ItemContainer gridModel) {
        this.parent = gridModel;
        for (int i = 0; i < this.children.length; ++i) {
            this.children[i].owner = this;
        }
    }

    /**
     * A colour of 0 stands for none, so that fill or border is skipped; the border is one pixel
     * smaller so its right and bottom edges stay inside the clip.
     */
    public void paintBox(Graphics g, int left, int top, int width, int height) {
        if (this.selected) {
            if (this.getStyle().getFillColor(true) != 0) {
                g.setColor(this.getStyle().getFillColor(true));
                g.fillRect(left, top, width, height);
            }
            if (this.getStyle().getBorderColor(true) != 0) {
                g.setColor(this.getStyle().getBorderColor(true));
                g.drawRect(left, top, width - 1, height - 1);
            }
        } else {
            if (this.getStyle().getFillColor(false) != 0) {
                g.setColor(this.getStyle().getFillColor(false));
                g.fillRect(left, top, width, height);
            }
            if (this.getStyle().getBorderColor(false) != 0) {
                g.setColor(this.getStyle().getBorderColor(false));
                g.drawRect(left, top, width - 1, height - 1);
            }
        }
    }

    public final int getInset(int edge) {
        switch (edge) {
            case 0: {
                return this.insetTop;
            }
            case 1: {
                return this.insetBottom;
            }
            case 2: {
                return this.insetLeft;
            }
            case 3: {
                return this.insetRight;
            }
            default: {
                return 0;
            }
        }
    }

    public final void setInsets(int top, int bottom, int left, int right) {
        this.insetTop = top;
        this.insetBottom = bottom;
        this.insetLeft = left;
        this.insetRight = right;
    }

    // Sizes children by descending weight; the last slot of columns keeps the leftover width
    public final void layout(int availableWidth, int[] columns) {
        // columns is kept and written in place; an entry already larger than a child's measure is
        // kept, so one array reused across rows fits each column's widest child, capped by the
        // room left.
        this.sizes = columns;
        this.lastIndex = this.sizes.length - 1;
        int[] order = this.sortByWeight();
        int available = availableWidth - this.insetLeft - this.insetRight - this.marginLeft - this.marginRight;
        for (int i = 0; i < this.children.length; ++i) {
            this.children[order[i]].owner = this;
            int size = this.children[order[i]].measure(this, available);
            if (size > this.sizes[order[i]]) {
                this.sizes[order[i]] = size;
            }
            // Caps a child at whatever width remains, so later children may get 0.
            if (available - this.sizes[order[i]] < 0) {
                this.sizes[order[i]] = available;
            }
            available -= this.sizes[order[i]];
        }
        // Example: room 100, children measuring 30 and 50, columns {0,0,0}: widths become
        // {30,50,20}.
        this.sizes[this.lastIndex] = available;
        this.shrinkSizes(order, available);
    }

    /**
     * Insertion sort of child indices by sizeMode, highest first; the strict comparison keeps
     * equal modes in index order, so modes {1,3,1} give {1,0,2}.
     */
    private int[] sortByWeight() {
        int[] order = new int[this.children.length];
        for (int i = 0; i < order.length; ++i) {
            order[i] = i;
        }
        for (int i = 1; i < order.length; ++i) {
            int v = order[i];
            int j = i;
            while (j > 0 && this.children[v].sizeMode > this.children[order[j - 1]].sizeMode) {
                order[j] = order[j - 1];
                --j;
            }
            order[j] = v;
        }
        return order;
    }

    // Takes an overflow back from the lowest-weight children first
    private void shrinkSizes(int[] order, int available) {
        if (available >= 0) {
            return;
        }
        // Example: overflow 15 where the last two in order have widths 20 and 10: the 10 is
        // zeroed, the 20 cut to 15, and the last slot gets 0; an overflow nothing absorbs stays
        // there negated.
        int negative = -available;
        int i = order.length - 1;
        while (i >= 0) {
            if (this.sizes[order[i]] > 0) {
                if (this.sizes[order[i]] > negative) {
                    this.sizes[order[i]] -= negative;
                    negative = 0;
                    i = -1;
                } else {
                    negative -= this.sizes[order[i]];
                    this.sizes[order[i]] = 0;
                }
            }
            --i;
        }
        this.sizes[this.lastIndex] = -negative;
    }

    /**
     * A style set on the row wins; otherwise the parent's active style is used.
     */
    public final Metrics getStyle() {
        if (this.style != null) {
            return this.style;
        }
        return this.parent.getActiveStyle();
    }

    public final void setMargins(int top, int bottom, int left, int right) {
        this.marginTop = top;
        this.marginBottom = bottom;
        this.marginLeft = left;
        this.marginRight = right;
    }

    public void onHide() {
        if (this.children != null) {
            for (int i = 0; i < this.children.length; ++i) {
                this.children[i].onHide();
            }
        }
    }

    public void onShow() {
        if (this.children != null) {
            for (int i = 0; i < this.children.length; ++i) {
                this.children[i].onShow();
            }
        }
    }

    public final void requestRepaint() {
        this.parent.moveCursor(this.index, this.getOuterHeight());
    }
}
