/*
 * Stores a component's style values in normal/selected pairs (sizes, positions, fill and border
 * colors), plus an icon value and a current state. skin.getFont turns these into TextTruncator
 * objects. refreshMetrics builds and caches those objects lazily. Each setter clears the caches
 * that depend on what it changed, and setState clears all of them, so the next getter fetches
 * fresh objects for the new state. skin must be assigned before any refreshing getter is called.
 */
package unnamed;

public final class Metrics {
    private int normalWidth = 0;

    private int selectedWidth = 0;

    private int normalHeight;

    private int selectedHeight;

    private int normalX = 0;

    private int selectedX = 0;

    private int normalY;

    private int selectedY;

    private int normalFill = 0;

    private int selectedFill = 0;

    private int normalBorder = 0;

    private int selectedBorder = 0;

    public int style = 0;

    private int iconState = 0;

    /**
     * Passed as the first argument to every skin.getFont call.
     */
    private int currentState;

    public BaseComponent skin;

    private TextTruncator normalMetrics;

    private TextTruncator selectedMetrics;

    private TextTruncator iconMetrics;

    private TextTruncator normalBounds;

    private TextTruncator selectedBounds;

    public Metrics() {
    }

    /**
     * Copies the plain values and the skin but not the cached objects, which stay null, so the
     * copy fetches its own on first use.
     */
    public Metrics(Metrics from) {
        normalWidth = from.normalWidth;
        selectedWidth = from.selectedWidth;
        normalHeight = from.normalHeight;
        selectedHeight = from.selectedHeight;
        normalX = from.normalX;
        selectedX = from.selectedX;
        normalY = from.normalY;
        selectedY = from.selectedY;
        normalFill = from.normalFill;
        selectedFill = from.selectedFill;
        normalBorder = from.normalBorder;
        selectedBorder = from.selectedBorder;
        style = from.style;
        iconState = from.iconState;
        currentState = from.currentState;
        skin = from.skin;
    }

    /**
     * Refreshes the caches first, so normalMetrics has been fetched before its height is read;
     * returns the same value as getHeight.
     */
    public int getBaseWidth() {
        refreshMetrics();
        return normalMetrics.height;
    }

    /**
     * Passing the current state again is a no-op and keeps the caches.
     */
    public void setState(int state) {
        if (state != currentState) {
            normalBounds = null;
            selectedBounds = null;
            normalMetrics = null;
            selectedMetrics = null;
            iconMetrics = null;
            currentState = state;
        }
    }

    /**
     * Only null entries are fetched, so each object is built once until a setter or setState
     * clears it. The icon entry pairs iconState with selectedHeight.
     */
    private void refreshMetrics() {
        if (normalBounds == null) {
            normalBounds = skin.getFont(currentState, normalX, normalY);
        }
        if (selectedBounds == null) {
            selectedBounds = skin.getFont(currentState, selectedX,
                    selectedY);
        }
        if (normalMetrics == null) {
            normalMetrics = skin.getFont(currentState, normalWidth,
                    normalHeight);
        }
        if (selectedMetrics == null) {
            selectedMetrics = skin.getFont(currentState, selectedWidth,
                    selectedHeight);
        }
        if (iconMetrics == null) {
            iconMetrics = skin.getFont(currentState, iconState, selectedHeight);
        }
    }

    /**
     * The selected pair comes first in the parameters. Only the two size-based caches are cleared,
     * so the bounds and icon entries stay valid.
     */
    public void setNormalSize(int selectedWidth, int selectedHeight,
            int normalWidth, int normalHeight) {
        this.normalWidth = normalWidth;
        this.selectedWidth = selectedWidth;
        this.selectedHeight = selectedHeight;
        this.normalHeight = normalHeight;
        normalMetrics = null;
        selectedMetrics = null;
    }

    public int getTextColor(boolean selected) {
        return selected ? selectedWidth : normalWidth;
    }

    public void setFillColors(int selected, int normal) {
        normalFill = normal;
        selectedFill = selected;
    }

    public int getFillColor(boolean selected) {
        return selected ? selectedFill : normalFill;
    }

    public void setBorderColors(int selected, int normal) {
        normalBorder = normal;
        selectedBorder = selected;
    }

    public int getBorderColor(boolean selected) {
        return selected ? selectedBorder : normalBorder;
    }

    /**
     * The parameters named as sizes are stored as the x and y positions, selected pair first. Only
     * the two bounds caches depend on these values, so only they are cleared.
     */
    public void setPosition(int selectedWidth, int selectedHeight, int normalWidth,
            int normalHeight) {
        normalX = normalWidth;
        normalY = normalHeight;
        selectedX = selectedWidth;
        selectedY = selectedHeight;
        normalBounds = null;
        selectedBounds = null;
    }

    /**
     * Only the icon cache depends on iconState, so only it is cleared.
     */
    public void setIconState(int selected) {
        iconMetrics = null;
        iconState = selected;
    }

    public TextTruncator getMetrics(boolean selected) {
        refreshMetrics();
        return selected ? selectedMetrics : normalMetrics;
    }

    public TextTruncator getBounds(boolean selected) {
        refreshMetrics();
        return selected ? selectedBounds : normalBounds;
    }

    /**
     * Not cached: each call fetches a new object from the skin using the current state.
     */
    public TextTruncator getMetricsFor(int k, int i1) {
        return skin.getFont(currentState, k, i1);
    }

    public int getHeight() {
        refreshMetrics();
        return normalMetrics.height;
    }
}
