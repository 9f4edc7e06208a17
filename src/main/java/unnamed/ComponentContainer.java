/*
 * Holds an ordered, vertically stacked list of child widgets, tracks one focused child and a
 * vertical scroll offset, and routes paint, key and pointer events to them. Children come from
 * addChild, or from findChild, which reuses a widget from a static pool shared by all containers
 * or creates one reflectively. onLoad binds each child to this container and its style, then
 * layout gives each child its vertical offset and sums totalHeight. Each paint records the clip
 * bounds, decides in updateScroll whether a scrollbar is needed, then draws visible children
 * shifted by scrollOffset. Key and pointer handlers move focus among actionable children and step
 * scrollOffset in units of defaultLayout.getBaseWidth() until the focused child fits the view.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ComponentContainer extends AppHolder {
	/**
	 * Focused child; may be null, for example after a touch on the scrollbar strip.
	 */
	public Widget current = null;
	/**
	 * Null until the first addChild, which grows it by one slot each call.
	 */
	private Widget[] children;
	/**
	 * Negative means unset; layout then fills it with a quarter of defaultLayout's height.
	 */
	public int spacing = -1;
	public int padding = 0;
	/**
	 * Pixels of content scrolled above the view's top; the scroll methods clamp it to at least 0.
	 */
	public int scrollOffset = 0;
	/**
	 * Negative means none; a scrollbar touch sets it, and updateScroll applies it on the next
	 * paint and resets it to -1.
	 */
	public int pendingScroll = -1;
	public int top = 0;
	public int bottom = 0;
	/**
	 * Set on each paint to clipBot - clipTop; 0 until the first paint, which setCurrent uses to
	 * skip scrolling.
	 */
	public int viewHeight = 0;
	public int thumbHeight = 0;
	public int thumbTop = 0;
	/**
	 * Tallest getContentHeight among children whose align is not 1; -1 until computeHeight runs.
	 */
	public int contentHeight = -1;
	/**
	 * Padding, plus each visible child's height and spacing, plus padding again, as summed by
	 * layout.
	 */
	public int totalHeight;
	private boolean scrollbarVisible = false;
	/**
	 * When true, scrollBy skips its upper clamp and updateScroll keeps the offset even when the
	 * content fits.
	 */
	public boolean keepScroll = false;
	
	/**
	 * Style for the child at the same index in children; it has 15 slots, so addChild fails with
	 * an index error on a sixteenth child.
	 */
	private Metrics[] childLayouts = new Metrics[15];
	/**
	 * Static and used without a null check by layout and every scroll step, so it must be set
	 * before these run.
	 */
	public static Metrics defaultLayout;
	/**
	 * Pool shared by every container; findOrCreate reuses entries from it and adds each widget it
	 * creates.
	 */
	private static Widget[] sharedChildren;
	
	public ComponentContainer() {
		this(null, 0);
	}
	
	public ComponentContainer(final GekkoMIDlet midlet) {
		super(midlet);
	}
	
	public ComponentContainer(final GekkoMIDlet midlet, final int id) {
		super(midlet, id);
	}
	
	/**
	 * New widgets go in front: a pool [a, b] plus [c] becomes [c, a, b].
	 */
	public static void addShared(final Widget[] children) {
		if (sharedChildren == null) {
			sharedChildren = children;
			return;
		}
		final Widget[] temp = new Widget[children.length + sharedChildren.length];
		System.arraycopy(children, 0, temp, 0, children.length);
		System.arraycopy(sharedChildren, 0, temp, children.length, sharedChildren.length);
		sharedChildren = temp;
	}
	
	/**
	 * Returns the first pooled widget of exactly childClass that excludeSet does not hold;
	 * otherwise creates one and adds it to the pool, returning null if creation fails.
	 */
	private static Widget findOrCreate(final Widget[] excludeSet, final Class childClass) {
		if (sharedChildren != null) {
			for (int i = 0; i < sharedChildren.length; ++i) {
				// Only an instance of exactly the requested class matches
				if (childClass.isInstance(sharedChildren[i]) && sharedChildren[i].getClass().isAssignableFrom(childClass)) {
					// Skip instances this container already holds
					boolean found = false;
					if (excludeSet != null) {
						for (int j = 0; j < excludeSet.length; ++j) {
							if (excludeSet[j] == sharedChildren[i]) {
								found = true;
								break;
							} 
						}
					}
					if (!found) {
						return sharedChildren[i];
					}
				}
			}
		}
		Widget instance;
		try {
			// newInstance needs an accessible no-argument constructor; either failure below is
			// printed and yields null.
			instance = (Widget)childClass.newInstance();
			addShared(new Widget[] { instance });
			return instance;
		}
		catch (InstantiationException e) {
			System.err.println("Unable to create component: " + e.toString());
			return null;
		}
		catch (IllegalAccessException e) {
			System.out.println("Unable to create component: " + e.toString());
			return null;
		}
	}
	
	/**
	 * Copies the array into one a slot longer and stores the style at the same index; a null child
	 * is stored like any other.
	 */
	public final Widget addChild(final Widget child, final Metrics style) {
	    if (children == null) {
			children = new Widget[1];
	    }
	    else {
			final Widget[] list = new Widget[children.length + 1];
			System.arraycopy(children, 0, list, 0, children.length);
			children = list;
	    }
	    children[children.length - 1] = child;
	    childLayouts[children.length - 1] = style;
	    return children[children.length - 1];
	}
	
	public final Widget findChild(final Class childClass) {
	    return findChild(childClass, defaultLayout);
	}
	
	public final Widget findChild(final Class childClass, final Metrics style) {
		// Passing this container's own children as the exclusion set keeps one pooled widget from
		// being added twice here, though other containers may hold it too.
		return addChild(findOrCreate(children, childClass), style);
	}
	
	public void attach(final GekkoMIDlet midlet, final int id) {
	    // Only sets the shared static midlet; id is not used.
	    AppHolder.midlet = midlet;
	}
	
	/**
	 * Needs at least one child, since children is read without a null check; each child is reset
	 * and bound before layout computes offsets.
	 */
	public void onLoad() {
	    super.onLoad();
	    for (int i = 0; i < children.length; ++i) {
	        children[i].resetState();
	        children[i].screen = this;
	        children[i].style = childLayouts[i];
	    }
	    layout();
	}
	
	public void onDestroy() {
		super.onDestroy();
	}

	public void onShow() {
	    super.onShow();
	    // Visible widgets start their tickers as the panel shows.
	    for (int i = 0; i < children.length; ++i) {
	        if (children[i].visible) {
	            children[i].onShow();
	        }
	    }
	}
	
	/**
	 * Null-safe, unlike onLoad and onShow; each child drops its pressed state before its own
	 * onHide.
	 */
	public final void onHide() {
	    super.onHide();
	    if (children != null) {
			for (int i = 0; i < children.length; ++i) {
		            if (children[i] != null) {
		                children[i].clearPressed();
		                children[i].onHide();
		            }
		        }
	    	}
		}
	
	/**
	 * Visible children get onShow, and the focused child is sent a DOWN key.
	 */
	public void onPause() {
	    super.onPause();
	    if (children != null) {
			for (int i = 0; i < children.length; ++i) {
		            if (children[i] != null && children[i].visible) {
		                children[i].onShow();
		            }
		        }
	    }
	    if (current != null) {
	        current.handleKeyInput(Canvas.DOWN);
	    }
	}
	
	/**
	 * Example: padding 2, spacing 3, two visible children of heights 10 and 20 give offsets 2 and
	 * 15 and totalHeight 37. A hidden child still gets an offset, equal to the next one's, but
	 * adds no height.
	 */
	public final void layout() {
	    if (spacing < 0) {
			spacing = defaultLayout.getHeight() / 4;
	    }
	    totalHeight = padding;
	    computeHeight();
	    for (int i = 0; i < children.length; ++i) {
			children[i].setOffset(GekkoMIDlet.getBarHeight(), totalHeight);
			if (children[i].visible) {
			    totalHeight += children[i].computeHeight();
			    if (i + 1 < children.length) {
			    	totalHeight += spacing;
			    }
			}
	    }
	    totalHeight += padding;
	}
	
	public void onResume() {
	}
	
	public void onFinish() {
	}
	
	/**
	 * child must be non-null, since it is sent a DOWN key at once. Example with a step of 8:
	 * scrollOffset 40 and zOrder 20 step to 32, 24, 16, so the child's top is in view.
	 */
	public final void setCurrent(final Widget child) {
	    if (current != null) {
	        current.clearPressed();
	    }
	    (current = child).handleKeyInput(Canvas.DOWN);
	    if (viewHeight > 0) {
		while (scrollOffset > current.zOrder) {
		    scrollOffset -= defaultLayout.getBaseWidth();
		}
		// Scrolling down toward the child's bottom is tried only when an actionable visible child
		// lies above it; a negative result is then clamped to 0.
		if (current != null && canScroll(Canvas.UP)) {
		    while (scrollOffset + defaultLayout.getBaseWidth() < current.zOrder && scrollOffset + viewHeight < current.zOrder + current.computeHeight()) {
		    	scrollOffset += defaultLayout.getBaseWidth();
		    }
		}
		if (scrollOffset < 0) {
		    scrollOffset = 0;
		}
	    }
	}

	/**
	 * DOWN focuses the next actionable child and scrolls until its top, and then its bottom if it
	 * fits, lies within one step of the view's bottom; with none left it nudges one step toward
	 * the last visible child's bottom. UP mirrors this toward the top.
	 */
	public final void scrollByKey(final int key) {
	    if (key == Canvas.DOWN) {
		if (canScroll(Canvas.DOWN)) {
		    focusNext();
		    if (viewHeight != 0) {
			while (scrollOffset + viewHeight - defaultLayout.getBaseWidth() < current.zOrder) {
			    scrollOffset += defaultLayout.getBaseWidth();
			}
		    }
		    if (current.computeHeight() < viewHeight) {
			while (scrollOffset + viewHeight - defaultLayout.getBaseWidth() < current.zOrder + current.computeHeight()) {
			    scrollOffset += defaultLayout.getBaseWidth();
			}
		    }
		    current.handleKeyInput(key);
		}
		else {
		    if (!isLast() && scrollOffset + viewHeight - defaultLayout.getBaseWidth() < lastVisible().zOrder + lastVisible().computeHeight()) {
			scrollOffset += defaultLayout.getBaseWidth();
		    }
		}
	    }
	    else if (key == Canvas.UP) {
		if (canScroll(Canvas.UP)) {
		    focusPrevious();
		    if (current.computeHeight() < viewHeight) {
			while (scrollOffset > current.zOrder) {
			    scrollOffset -= defaultLayout.getBaseWidth();
			}
		    }
		    else {
			// A child taller than the view is scrolled only until its last two steps show.
			while (scrollOffset > current.zOrder + current.computeHeight() - defaultLayout.getBaseWidth() * 2) {
			    scrollOffset -= defaultLayout.getBaseWidth();
			}
		    }
		    // Offsets below one step snap to 0.
		    if (scrollOffset < defaultLayout.getBaseWidth()) {
			scrollOffset = 0;
		    }
		    current.handleKeyInput(key);
		}
		else {
		    scrollOffset -= defaultLayout.getBaseWidth();
		    if (scrollOffset < 0) {
			scrollOffset = 0;
		    }
		}
	    }
	}

	/**
	 * Walks back from current to the nearest actionable child, ignoring visibility; with no
	 * current or none found, focus stays.
	 */
	private void focusPrevious() {
	    boolean flag = false;
	    for (int i = children.length - 1; i >= 0; --i) {
			if (flag && children[i].isActionable()) {
			    if (current != null) {
			    	current.clearPressed();
			    }
			    current = children[i];
			    return;
			}
			if (children[i] == current) {
			    flag = true;
			}
	    }
	}

	private boolean isLast() {
	    // Compares against the last array slot even if that child is hidden.
	    if (current == children[children.length - 1]) {
	        return true;
	    }
	    return false;
	}

	private void focusNext() {
	    boolean flag = false;
	    for (int i = 0; i < children.length; ++i) {
	        if (flag && children[i].isActionable()) {
	            if (current != null) {
	                current.clearPressed();
	            }
	            current = children[i];
	            return;
	        }
	        if (children[i] == current) {
	            flag = true;
	        }
	    }
	}

	/**
	 * Stops at index 0 even when that child is hidden too.
	 */
	private Widget lastVisible() {
	    int i = children.length - 1;
	    while (i != 0 && !children[i].visible) {
	        --i;
	    }
	    return children[i];
	}

	/**
	 * Keys other than UP and DOWN always give false.
	 */
	public final boolean canScroll(final int key) {
	    if (key == Canvas.DOWN) {
	        return canScrollDown();
	    }
	    if (key == Canvas.UP) {
	        return canScrollUp();
	    }
	    return false;
	}

	/**
	 * True only if an actionable and visible child precedes current; with current null it is
	 * false.
	 */
	private boolean canScrollUp() {
	    boolean flag = false;
	    for (int i = children.length - 1; i >= 0; --i) {
	        if (flag && children[i].isActionable() && children[i].visible) {
	            return true;
	        }
	        if (children[i] == current) {
	            flag = true;
	        }
	    }
	    return false;
	}

	/**
	 * Same test as canScrollUp but for children after current.
	 */
	private boolean canScrollDown() {
	    boolean flag = false;
	    for (int i = 0; i < children.length; ++i) {
	        if (flag && children[i].isActionable() && children[i].visible) {
	            return true;
	        }
	        if (children[i] == current) {
	            flag = true;
	        }
	    }
	    return false;
	}

	public final void refresh() {
	    // layout itself calls computeHeight, so this computes it twice.
	    computeHeight();
	    layout();
	}

	/**
	 * Example: content heights 10 (align 0), 30 (align 1) and 20 give 20, the value then written
	 * into every child's state.
	 */
	public final void computeHeight() {
	    contentHeight = 0;
	    for (int i = 0; i < children.length; ++i) {
	        if (contentHeight < children[i].getContentHeight() && children[i].align != 1) {
	            contentHeight = children[i].getContentHeight();
	        }
	    }
	    for (int j = 0; j < children.length; ++j) {
	        children[j].state = contentHeight;
	    }
	}
	
	public void paint(final Graphics g, final int clipTop, final int clipBot) {
		paintContent(g, clipTop, clipBot);
	}
	
	/**
	 * Empty hook; the three-argument paint calls it.
	 */
	public void paintContent(final Graphics g, final int clipTop, final int clipBot) {
	}
	
    /**
     * Drawing order: parent area, scroll update, visible children, the focused child again on top
     * if drawn, then the scrollbar. thumbHeight is zeroed so a stale thumb is not used when the
     * bar is not drawn.
     */
    public final void paint(final Graphics g, final int clipTop, final int clipBot, final Viewport clip) {
    	top = clipTop;
		bottom = clipBot;
		thumbHeight = 0;
		viewHeight = clipBot - clipTop;
		paintSelected(g, clipTop, clipBot, clip);
		updateScroll();
		for (int i = 0; i < children.length; ++i) {
		    if (children[i].visible && isVisible(i, clipTop - scrollOffset, clip)) {
				children[i].paintWithStyle(g, scrollOffset, clipTop, clipBot, clip);
		    }
		}
		if (current != null && current.drawn) {
		    current.paintWithStyle(g, scrollOffset, clipTop, clipBot, clip);
		}
		paintScrollbar(g, clipTop, clipBot);
    }
    
    private boolean isVisible(final int index, final int zOrderOffset, final Viewport clip) {
    	// Tests the child's rectangle, shifted by clipTop - scrollOffset, across the full screen
    	// width against the clip.
    	return clip.intersects(0, zOrderOffset + children[index].zOrder, GekkoMIDlet.getScreenWidth(), children[index].computeHeight());
    }
    
    /**
     * Example: viewHeight 100, totalHeight 400, scrollOffset 150 give thumbHeight 25 and thumbTop
     * top + 37; a thumb past bottom is pinned to the track's end.
     */
    private void paintScrollbar(final Graphics g, final int top, final int bottom) {
		if (scrollbarVisible && rightEnabled && totalHeight > 0) {
		    thumbHeight = viewHeight * viewHeight / totalHeight;
		    thumbTop = top + viewHeight * scrollOffset / totalHeight;
		    if (thumbTop + thumbHeight > bottom) {
		        thumbTop = top + (viewHeight - thumbHeight);
		    }
		    GekkoMIDlet.paintAccent(g, top, viewHeight);
		    GekkoMIDlet.paintHighlight(g, thumbTop, thumbHeight);
		}
    }
    
    /**
     * Layout reruns whenever the scrollbar appears or disappears, because getVisibleWidth changes
     * with it.
     */
    private void updateScroll() {
		if (totalHeight > viewHeight) {
		    if (!scrollbarVisible) {
				scrollbarVisible = true;
				layout();
		    }
		    if (pendingScroll >= 0) {
		    	scrollOffset = pendingScroll;
		    }
		}
		else if (!keepScroll) {
		    scrollOffset = 0;
		    if (scrollbarVisible) {
		    	layout();
		    }
		    scrollbarVisible = false;
		}
		pendingScroll = -1;
    }
    
    public final int getVisibleWidth() {
		if (scrollbarVisible) {
		    return GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getSoftKeySize();
		}
		return GekkoMIDlet.getScreenWidth();
    }
    
    /**
     * Only with a parent: paints it into the band between its headerHeight and footerY, or the
     * whole clip when headerHeight is 0, then this container's own content.
     */
    private void paintSelected(final Graphics g, final int clipTop, final int clipBot, final Viewport viewport) {
		if (parent != null) {
		    int bot = parent.footerY;
		    int top;
		    if ((top = parent.headerHeight) == 0) {
			top = clipTop;
			bot = clipBot;
		    }
		    ScreenPainter.pushClip(g, 0, top, GekkoMIDlet.getScreenWidth(), bot - top + 1);
		    parent.paint(g, top, bot, viewport);
		    ScreenPainter.popClip(g);
		    paint(g, this.top, totalHeight);
		}
    }
    
    /**
     * Example: totalHeight 400, step 8, viewHeight 100 cap the offset at 308 unless keepScroll is
     * set.
     */
    public final void scrollBy(final int offset) {
		scrollOffset += offset;
		if (!keepScroll && scrollOffset > totalHeight + defaultLayout.getBaseWidth() - viewHeight) {
		    scrollOffset = totalHeight + defaultLayout.getBaseWidth() - viewHeight;
		}
		if (scrollOffset < 0) {
		    scrollOffset = 0;
		}
    }
    
    public void onKey(final int id, final int key) {
		// Either of these raw codes suspends the app instead of reaching the focused child.
		if (key == -7 || key == -11) {
		    if (GekkoMIDlet.isCompactActive()) {
		        GekkoMIDlet.getCurrentScreen().clearCommands();
		    }
		    midlet.suspendGame();
		    return;
		}
		if (current != null) {
		    current.onKeyEvent(id, key);
		}
    }
    
    public final void onPointerPressed(final int x, final int y) {
		// Touches on the scrollbar strip move the view instead of focusing a child
		if (scrollbarVisible && (!scrollbarVisible || x >= GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getSoftKeySize())) {
		    if (current != null) {
		        current.clearPressed();
		    }
		    current = null;
		    int pos;
		    // Centres the thumb on the touch. Example: top 20, thumbHeight 25, viewHeight 100,
		    // totalHeight 400, y 70 give pos 58 and pendingScroll 152, capped at 300.
		    if (y > top + thumbHeight / 2) {
		        pos = y - thumbHeight / 2;
		    }
		    else {
		        pos = top;
		    }
		    pendingScroll = (pos - top) * totalHeight / viewHeight;
		    if (pendingScroll + viewHeight > totalHeight) {
		        pendingScroll = totalHeight - viewHeight;
		    }
		    if (pendingScroll < defaultLayout.getBaseWidth() && scrollOffset != 0) {
		    	pendingScroll = 0;
		    }
		    return;
		}
		int i;
		// Advances past hidden children and past any child whose next sibling starts at or above
		// the touch in content coordinates, unless the touch is still inside the focused child; it
		// ends on the child under the touch, or on the last.
		for (i = 0; i < children.length - 1 && 
				(!children[i + 0].visible || 
					(y - top + scrollOffset >= children[i + 1].zOrder && 
						(current != children[i] || y - top + scrollOffset >= children[i].zOrder + children[i].getHeight()))); ++i) {}
		if (i < children.length) {
		    // Focus moves to an actionable child the touch hits, or to whatever child is hit when
		    // the focused one is not pressed.
		    if ((children[i].isActionable() && current != children[i]) ||
		        (current != null && !current.pressed)) {
		        if (current != null) {
		            current.clearPressed();
		        }
		        current = children[i];
		    }
		    if (current == null) {
		    	current = children[i];
		    }
		    children[i].onPointerPressed(x, y);
		    // A child the touch did not press is sent a DOWN key instead.
		    if (!children[i].pressed) {
		    	children[i].handleKeyInput(Canvas.DOWN);
		    }
		}
    }
    
    /**
     * Only drags on the scrollbar strip count; they reuse the press logic and then ask for a
     * screen update.
     */
    public final void onPointerDrag(final int x, final int y) {
		if (scrollbarVisible && x > GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getSoftKeySize()) {
		    onPointerPressed(x, y);
		    AppHolder.midlet.updateCurrentScreen();
		}
    }
    
    public final String localize(final String instruction) {
		// Needs a focused child.
		return current.setLabel(instruction);
    }
    
    public final void clearSelection() {
		// Sends code -6 to the focused child and clears the dialog's input flag.
		current.onKeyEvent(-6, -6);
		DialogCanvas.handlingInput = false;
    }

    public final void showMenu(final int offset, final int height) {
		// Converts a content offset to screen y by adding top and subtracting scrollOffset.
		GekkoMIDlet.getCurrentScreen().setViewport(0, top + offset - scrollOffset, GekkoMIDlet.getScreenWidth(), height);
    }
    
    public void onMessage(final String panelName, final Object savedState, final Object data) {
    	super.onMessage(panelName, savedState, data);
    	// The next paint sees the scrollbar as hidden, so if content still overflows updateScroll
    	// shows it and lays out again.
    	scrollbarVisible = false;
    }
}
