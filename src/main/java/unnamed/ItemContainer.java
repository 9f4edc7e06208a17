/*
 * Holds a vertical list of LayoutContainer items, lays them out, paints only the visible ones and
 * moves a selection between enabled items. Layout gives each item an index equal to its top offset
 * inside the container. Key navigation, pointer hits and scrolling all work from these offsets,
 * measured against the top stored in selection during painting. Items with the same weight share
 * one layout array, so they get consistent layout data. The selected item is shown and the
 * previous one hidden whenever the selection changes while the container is active, which is the
 * span between onShow and onHide. Key input is handled only after handleKeyInput has set pressed.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ItemContainer extends Widget {
    /**
     * Largest step for one scroll, set to the font height in resetState.
     */
    private int scrollSpeed;
    public int selectedIndex;
    public LayoutContainer[] items;
    /**
     * One shared array per distinct weight, filled by each item's layout call.
     */
    private int[][] groupLayout;
    private int focusableCount = 0;
    /**
     * True between onShow and onHide; only then does setSelectedIndex show the newly selected
     * item.
     */
    private boolean active;

    public ItemContainer() {
        resetState();
    }

    public final void resetState() {
        super.resetState();
        focusable = true;
        if (groupLayout != null) {
            for (int i = 0; i < groupLayout.length; i++) {
                if (groupLayout[i] != null) {
                    groupLayout[i] = null;
                }
            }
        }
        groupLayout = null;
        items = null;
        selectedIndex = 0;
        scrollSpeed = getFont().height;
        active = false;
    }

    public final void onHide() {
        super.onHide();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i].onHide();
            }
        }
        active = false;
    }

    public final void onShow() {
        super.onShow();
        // The selected item is shown only while the container is pressed, which matches
        // handleKeyInput and clearPressed.
        if (items != null && pressed && selectedIndex >= 0 && selectedIndex < items.length) {
            items[selectedIndex].onShow();
        }
        active = true;
    }

    public final void paintWithStyle(Graphics g, int i, int j, int k, Viewport viewport) {
        if (items == null || (items.length == 0)) {
            return;
        }
        // Stores the container's screen top in selection, which key and pointer handling later use
        // as the base for item offsets.
        selection = zOrder + j + padding - i;
        
        
        int y = selection;
        paint(g, marginTop, selection, GekkoMIDlet.getScreenWidth() - marginRight - marginTop, computeHeight());
  
        // Skip the items that end above the visible area
        int offset = 0;
        // Null entries are skipped and add no height.
        while (offset < items.length) {
            if (items[offset] != null) {
                if (y + items[offset].getOuterHeight() >= j) {
                    break;
                }
                y += items[offset].getOuterHeight();
            }
            offset++;
        }
       
        while (offset < items.length) {            
            if (isItemVisible(offset, y, viewport)) {
                items[offset].paint(this, g, y, offset);
            }
            // Stops once the next item would start below k or below the viewport.
            if ((y += items[offset].getOuterHeight()) > k) {
                break;
            }
            if (y > viewport.maxY) {
                break;
            }
            
            offset++;
        }
    }

    private boolean isItemVisible(int i, int j, Viewport viewport) {
        // Tests the full screen width, so only the vertical span decides visibility.
        return viewport.intersects(0, j, GekkoMIDlet.getScreenWidth(), items[i].getOuterHeight());
    }

    public final LayoutContainer getSelectedItem() {
        return items[selectedIndex];
    }

    public final void onKeyEvent(int i, int k) {
        // canHandleKeys is true when this container must not act, such as when it is hidden, not
        // pressed or has no enabled item; the key then goes to the superclass.
        if (canHandleKeys()) {
            super.onKeyEvent(i, k);
            return;
        }
        switch (k) {
            default:
                break;

            case -6:
            case Canvas.FIRE:
                screen.onResume();
                break;

            case Canvas.DOWN:
            {
                int i1;
                // i1 is the bottom of the next enabled item on screen. The selection moves only
                // when that bottom sits at or above footerY; otherwise the view just scrolls.
                if ((i1 = (selection + getNextOffset())) <= DialogCanvas.footerY) {
                    int next;
                    if ((next = findNextFocusable()) == -1) {
                        blurSelected();
                        screen.scrollByKey(k);
                        return;
                    }
                    setSelectedIndex(next);
                    // After moving, this is recomputed for the item after the new one, so the view
                    // scrolls ahead of the selection.
                    i1 = (selection + getNextOffset());
                }
                
                // Scrolls by the overflow past the footer: with selection 40, index 100 and height
                // 30 against footerY 160, the view scrolls by 10.
                if ((i1 -= DialogCanvas.footerY) > 0) {
                    scrollBy(i1);
                }
                break;
            }

            case Canvas.UP:
            {
                int j1;
                // Mirrors DOWN, using the top of the previous enabled item against headerHeight
                // and scrolling by the negative overflow.
                if ((j1 = (selection + getPrevOffset())) >= DialogCanvas.headerHeight) {
                    int prev;
                    if ((prev = findPrevFocusable()) == -1) {
                        blurSelected();
                        screen.scrollByKey(k);
                        return;
                    }
                    setSelectedIndex(prev);
                    j1 = (selection + getPrevOffset());
                }
                
                if ((j1 -= DialogCanvas.headerHeight) < 0) {
                    scrollBy(j1);
                }
                break;
            }

        }
    }


    /**
     * No bounds check: callers pass an index from findNext/findPrevFocusable, pointer hit-testing
     * or 0.
     */
    public final void setSelectedIndex(int i) {
        blurSelected();
        selectedIndex = i;
        if (active && items != null) {
            items[selectedIndex].onShow();
        }
    }

    public final void onPointerPressed(int x, int y) {
        if (items == null) {
            return;
        }
        if (items.length == 0) {
            return;
        }
        int k = -1;
        // Converts y to container-relative and walks item heights until it runs out. For y=45 with
        // heights 30 and 30, it yields k=1. A y at or above the top leaves k at -1, and a y past
        // the end gives items.length.
        for (y -= selection + padding; y > 0;) {
            k++;
            if (k >= items.length) {
                y = 0;
            } else {
                y -= items[k].getOuterHeight();
            }
        }

        // Tapping the already selected item activates it through screen.onResume; taps outside the
        // items or on disabled items are ignored.
        if (selectedIndex == k) {
            screen.onResume();
        } else if (k >= items.length || k < 0 || !items[k].enabled) {
        } else {
            setSelectedIndex(k);
        }
    }

    /**
     * Attach must come before layout, since layoutItems returns early while screen is null.
     */
    public final void setItems(LayoutContainer[] groups) {
        items = groups;
        initItems();
        layoutItems();
        if (items != null && items.length > 0) {
            setSelectedIndex(0);
        }
        countFocusable();
    }

    private void countFocusable() {
        focusableCount = 0;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && items[i].enabled) {
                    focusableCount++;
                }
            }
        }
    }

    private void initItems() {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                items[i].attach(this);
            }
        }
    }

    public final void insertItem(LayoutContainer layoutcontainer, int index) {        
        if (this.items == null) {
            this.items = new LayoutContainer[]{layoutcontainer};
            initItems();
            layoutItems();
            return;
        } else {
            layoutcontainer.attach(this);
            
            if (index < 0) {
                index = 0;
            }
            // Clamps index to 0..length; inserting at 1 into [A, B] gives [A, X, B].
            if (index > this.items.length) {
                index = this.items.length;
            }       
            
            LayoutContainer[] items = new LayoutContainer[this.items.length + 1];
            if (index != 0) {
                System.arraycopy(this.items, 0, items, 0, index);
            }
            items[index] = layoutcontainer;
            if (index != this.items.length) {
                System.arraycopy(this.items, index, items, index + 1, this.items.length - index);
            }
            
            this.items = null;
            this.items = items;
            
            if (layoutcontainer.enabled) {
                focusableCount++;
            }
            
            // Re-attaches every item, including ones that were already attached.
            initItems();
            layoutItems();
        } 
    
    }

    public final void layoutItems() {
        if (items == null) {
            return;
        }
        if (items.length == 0) {
            return;
        }
        int[] keys = collectLayoutKeys();
        if (screen == null) {
            return;
        }
        // The screen's visible width is what each item's layout call receives.
        int visibleHeight = screen.getVisibleWidth();
        groupLayout = new int[keys.length][];
        int offset = 0;
        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < keys.length; j++) {
                if (items[i].weight != keys[j]) {
                    continue;
                }
                if (groupLayout[j] == null) {
                    // Sized from the first item with this weight: its child count plus one.
                    groupLayout[j] = new int[items[i].children.length + 1];
                }
                items[i].layout(visibleHeight, groupLayout[j]);
                break;
            }

            // index becomes the item's top offset in the container, which navigation and pointer
            // handling rely on.
            items[i].index = offset;
            offset += items[i].getOuterHeight();
        }

    }

    // Distinct layout weights of the items, in order of first appearance
    private int[] collectLayoutKeys() {
        // Slots start at -1, so a weight of -1 counts as already present and is never recorded.
        int[] keys = new int[items.length];
        for (int k = 0; k < keys.length; k++) {
            keys[k] = -1;
        }

        int size = 0;
        for (int i = 0; i < items.length; i++) {
            int weight = items[i].weight;
            for (int j = 0; j < keys.length; j++) {
                if (weight == keys[j]) {
                    break;
                }
                if (j >= size) {
                    keys[j] = weight;
                    size = j + 1;
                    break;
                }
            }
        }

        int[] result = new int[size];
        System.arraycopy(keys, 0, result, 0, size);
        return result;
    }

    // Deltas beyond 150% of the scroll speed are clamped to the scroll speed
    private void scrollBy(int i) {
        
        if (i >= 0) {
            if (i < (scrollSpeed * 150) / 100) {
                screen.scrollBy(i); 
            } else {
                screen.scrollBy(scrollSpeed);             
            }    
            
        
        } else {
            if (i > -(scrollSpeed * 150) / 100) {
                screen.scrollBy(i); 
            } else {
                screen.scrollBy(-scrollSpeed);  
            }
        }  
    }

    public final void setOffset(int i, int j) {
        // Re-lays out the items before the offset is applied, so item offsets match the new
        // position.
        layoutItems();
        super.setOffset(i, j);
    }

    public final void moveCursor(int i, int j) {
        screen.showMenu(zOrder + padding + i, j);
    }

    /**
     * Sets pressed, which lets onKeyEvent handle navigation itself.
     */
    public final void handleKeyInput(int i) {
        focusSelected();
        pressed = true;
    }

    public final boolean isActionable() {
        // Actionable means focusable and holding at least one non-null enabled item.
        if (!focusable) {
            return false;
        }
        boolean flag = false;
        if (items != null) {
            for (int i = 0; !flag && i < items.length; i++) {
                if (items[i] != null && items[i].enabled) {
                    flag = true;
                }
            }

        }
        return flag;
    }

    private boolean canHandleKeys() {
        return !visible || !isActionable() || !pressed || items == null || screen == null;
    }

    private int getPrevOffset() {
        int i;
        if ((i = findPrevFocusable()) != -1) {
            // Top offset of the previous enabled item, or 0 when there is none.
            return items[i].index;
        }
        return 0;
    }

    public final int findPrevFocusable() {
        for (int i = selectedIndex - 1; i >= 0; i--) {
            if (items[i].enabled) {
                return i;
            }
        }

        return -1;
    }

    private int getNextOffset() {
        int i;
        if ((i = findNextFocusable()) != -1) {
            // Bottom offset of the next enabled item; with none, the full container height.
            return items[i].index + items[i].getOuterHeight();
        }
        return computeHeight();
    }

    public final int findNextFocusable() {
        for (int i = selectedIndex + 1; i < items.length; i++) {
            if (items[i].enabled) {
                return i;
            }
        }

        return -1;
    }

    public final int computeHeight() {
        if (!visible) {
            return 0;
        }
        if (items == null) {
            return 0;
        }
        int i = 0;
        for (int j = 0; j < items.length; j++) {
            if (items[j] != null) {
                i += items[j].getOuterHeight();
            }
        }

        // An invisible container reports 0; otherwise the item heights plus marginLeft and
        // padding.
        return marginLeft + (padding + i);
    }

    public final void clearPressed() {
        // Releasing the container hides the selected item, and key navigation stops until
        // handleKeyInput runs again.
        pressed = false;
        blurSelected();
    }

    public final void blurSelected() {
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length) {
            items[selectedIndex].onHide();
        }
    }

    private void focusSelected() {
        if (items != null && selectedIndex >= 0 && selectedIndex < items.length) {
            items[selectedIndex].onShow();
        }
    }
}
