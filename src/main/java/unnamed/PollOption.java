/*
 * A poll answer label that fits itself to its layout width and scrolls horizontally when the text
 * is wider. measure truncates the label and sizes the scroll tween. onShow registers an
 * overflowing option as a task on the current screen, and each nextWakeTime call then advances
 * scrollOffset and requests repaints every 100 ms. onHide unregisters the option and resets the
 * scroll. While scrolling, the full label is drawn shifted left; otherwise the truncated label is
 * drawn.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

public final class PollOption extends Element implements TimedUpdate {
    public String label;

    private int scrollRange = 0;

    public int scrollOffset = 0;

    public String displayLabel;

    private Tween scrollTween;

    private FrameSequence animator;

    public boolean finished;

    public PollOption(String label) {
        this.label = label;
        // This tween is the second step of the sequence; measure reconfigures its duration and
        // range to match the overflow.
        scrollTween = new Tween(0, 1000);
        animator = new FrameSequence(new Tween[] {
                new Tween(2, 800, 0, 0), scrollTween
        });
    }

    public void onHide() {
        super.onHide();
        GekkoMIDlet.getCurrentScreen().unregisterTask(this);
        scrollOffset = 0;
        finished = false;
    }

    public void onShow() {
        super.onShow();
        // measured is the width from layout. Only labels wider than it schedule updates; shorter
        // ones stay static.
        if (getContentWidth() + marginLeft + marginRight > measured) {
            GekkoMIDlet.getCurrentScreen().registerTask(this);
            animator.restart();
            // Setting finished makes drawLabel draw the full label rather than the truncated one.
            finished = true;
        }
    }

    public int measure(LayoutContainer container, int maxWidth) {
        int realWidth = super.measure(container, maxWidth);
        int totalWidth = getContentWidth() + marginLeft + marginRight;
        if (totalWidth > realWidth) {
            TextTruncator metrics = getFont().getMetrics(true);
            displayLabel = metrics.truncateText(label, realWidth - marginLeft
                    - marginRight, "..");
            // Example: total 200 and real 120 give range 80 + 40 = 120 pixels over 120 * 30 = 3600
            // ms, so the scroll overshoots the overflow by a third of the visible width.
            scrollRange = totalWidth - realWidth + realWidth / 3;
            scrollTween.configure(0, scrollRange * 30, 0, scrollRange);
        } else {
            displayLabel = label;
        }
        return realWidth;
    }

    public long nextWakeTime() {
        long current = System.currentTimeMillis();
        // The sequence restarts when it expires, so the scroll loops for as long as the option is
        // shown.
        if (animator.isExpired())
            animator.restart();
        scrollOffset = animator.getCurrentFrameValue();
        owner.requestRepaint();
        GekkoMIDlet.repaintCurrent();
        // Asks to be woken again 100 ms after the current time.
        return current + 100;
    }

    public int getContentWidth() {
        TextTruncator metrics = getFont().getMetrics(true);
        return metrics.measureText(label);
    }

    public void paintContent(LayoutContainer container, Graphics g, boolean selected, int x,
            int width, int y, int height) {
        TextTruncator metrics = getFont().getMetrics(selected);
        drawLabel(g, x, width, y, metrics);

    }

    private void drawLabel(Graphics g, int x, int width, int y, TextTruncator metrics) {
        if (label == null) {
            return;
        }
        // Clipping to the column width keeps the shifted label inside its box. pushClip and
        // popClip must stay paired.
        ScreenPainter.pushClip(g, x, 0, width, GekkoMIDlet.getScreenHeight());
        if (finished) {
            metrics.drawText(g, label, x - scrollOffset, y, Graphics.LEFT
                    | Graphics.TOP);
        } else {
            metrics.drawText(g, displayLabel, x - scrollOffset, y, Graphics.LEFT
                    | Graphics.TOP);
        }
        ScreenPainter.popClip(g);
    }

    /**
     * Takes its height from the owner's selected style metrics, not from this element's own font.
     */
    public int getContentHeight() {
        return owner.getStyle().getMetrics(true).height;
    }
}
