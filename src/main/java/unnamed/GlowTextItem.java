/*
 * Draws a text item whose background is a pair of vertical gradients, plus a pulsing nine-patch
 * glow while it is enabled and selected. The constructor loads five glow borders of rising
 * strength and records their largest size, which getHeight uses as a floor. While shown, the item
 * is registered as a task with the current screen. nextWakeTime then advances the static tween,
 * folds it into glowFrame, requests a repaint and asks to wake again 20 ms later. paintBox reads
 * glowFrame to pick the glow border to draw.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

public final class GlowTextItem extends LayoutContainer implements TimedUpdate {

    public String label;
    /**
     * Static, so every instance pulses in step; each constructor also replaces the shared
     * glowTimer.
     */
    public static int glowFrame = 0;
    private static Tween glowTimer;
    private TiledBorder[] glowImages;
    private int maxGlowWidth = 0;
    private int maxGlowHeight = 0;

    public GlowTextItem(String htmlValue, String label) {
        super("<p center>" + htmlValue + "</p>", true, 0);
        this.label = label;

        setMargins(0, 0, GekkoMIDlet.getBarHeight(), GekkoMIDlet.getSideMargin());
        setInsets(8, 8, 8, 8);

        children[0].marginRight = 2;

        glowTimer = new Tween(0, 900, 0, 10);


        glowImages = new TiledBorder[5];

        for (int i = 0; i < glowImages.length; i++) {
            // Images are loaded with suffixes 20, 40, 60, 80 and 100, so a higher index gives a
            // stronger glow.
            glowImages[i] = new TiledBorder(GekkoMIDlet.loadImage("/glow_debug.9." + ((i + 1) * 20) + ".png"));
            maxGlowHeight = Math.max(glowImages[i].targetHeight, maxGlowHeight);
            maxGlowWidth = Math.max(glowImages[i].targetWidth, maxGlowWidth);
        }
    }

    public final void onShow() {
        super.onShow();
        registerTicker();
    }

    public final void onHide() {
        super.onHide();
        unregisterTicker();
    }

    private void registerTicker() {
        GekkoMIDlet.getCurrentScreen().registerTask(this);
    }

    private void unregisterTicker() {
        GekkoMIDlet.getCurrentScreen().unregisterTask(this);
    }


    public final void paintBox(Graphics g, int x, int y, int w, int h) {

        // Gives the odd pixel to the lower gradient: for h=31 the halves are 15-inset and 16-inset
        // tall, so together they reach y+31-inset.
        int extraHeight = h % 2;

        // Average of the four insets; with the constructor's insets of 8 each, this is 8.
        int inset = (getInset(0) + getInset(3) + getInset(1) + getInset(2)) / 4;

        if (enabled) {
            if (selected) {

                // Glow frame pulses 0..5..0 over a cycle of 10
                int gf = glowFrame % 10;

                if (gf > 5) {
                    // Folding above 5 turns, for example, glowFrame 7 into 3, which draws
                    // glowImages[2]; a frame of 0 draws no glow.
                    gf = 10 - gf;
                }

                if (gf > 0) {

                    TiledBorder b = glowImages[gf - 1];
                    b.setTargetWidth(w);
                    b.setTargetHeight(h);
                    b.paint(g, x, y);

                }

            } else {
                ScreenPainter.drawGradient(g, x + inset - 2, y + inset - 2, w - (inset * 2) + 4, h - (inset * 2) + 4, 15662121, 14393928);
            }
            ScreenPainter.drawGradient(g, x + inset, y + inset, w - (inset * 2), (h / 2) - inset, 16777088, 16629504);
            ScreenPainter.drawGradient(g, x + inset, y + (h / 2), w - (inset * 2), (h / 2) - (inset) + extraHeight, 16629504, 12544768);

        } else {
            ScreenPainter.drawGradient(g, x + inset, y + inset, w - (inset * 2), (h / 2) - inset, 2105376, 5263440);
            ScreenPainter.drawGradient(g, x + inset, y + (h / 2), w - (inset * 2), (h / 2) - (inset) + extraHeight, 5263440, 8947848);
        }

    }

    public final int getHeight() {
        // Keeps the item tall enough for the largest glow border, less two of its insets.
        return Math.max(super.getHeight(), maxGlowHeight - getInset(0) - getInset(1));
    }

    public final long nextWakeTime() {
        long now = System.currentTimeMillis();

        if (glowTimer.isFinished()) {
            glowTimer.restart();
        }

        // Folds the tween value so it rises to 5 and falls back, for example 8 becomes 2.
        glowFrame = glowTimer.currentValue() > 5 ? 10 - glowTimer.currentValue() : glowTimer.currentValue();

        AppHolder.midlet.updateCurrentScreen();

        return now + 20L;
    }
}
