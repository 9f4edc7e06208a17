/*
 * Wraps a device font as a TextTruncator whose height and baseline shift come from pixel
 * measurements, not from the font's reported metrics. The public constructor renders a fixed test
 * string off-screen and scans for the first and last inked rows to derive baselineOffset and
 * height. drawText then applies both, so the text lands inside that measured box. withColor builds
 * a recolored copy that shares the font and measured values instead of scanning again.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer extends TextTruncator {
    private Font font;
    private int baselineOffset;
    /**
     * Copies the measured values, so a recolored renderer skips the pixel scan.
     */
    private FontRenderer(FontRenderer from, int color) {
        super(from.height, color, from.style);
        this.font = from.font;
        baselineOffset = from.baselineOffset;
    }

    public FontRenderer(Font font, int height, int color, int style) {
        super(height, color, style);
        this.font = font;
        measureBaseline();
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        // BOTTOM and VCENTER anchors are turned into TOP by moving y, so the drawString call
        // always aligns to the measured box.
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= height;
            anchor -= Graphics.BOTTOM;
            anchor += Graphics.TOP;
        }
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= (height / 2);
            anchor -= Graphics.VCENTER;
            anchor += Graphics.TOP;
        }
        g.setColor(color);
        // Subtracting baselineOffset lifts the glyphs so that the first inked row sits at y.
        g.drawString(text, x, y - baselineOffset, anchor);
    }

    /**
     * Scan the pixels of a test string to set the top and 
     * bottom metrics.
     */
    private void measureBaseline() {
        String text = "@p\u00c3\u0192\u00ef\u00bf\u00bd";
        // A buffer three font lines tall leaves a blank line above and below the text, which is
        // drawn at y = font height.
        Image buffer = Image.createImage(font.stringWidth(text), font.getHeight() * 3);
        Graphics g = buffer.getGraphics();
        int[] rgb = new int[buffer.getWidth()];
        g.setFont(font);
        g.setColor(0xffffff);
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        buffer.getRGB(rgb, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), 1);
        // The background value is sampled from the buffer itself, because the stored pixel may
        // differ from the 0xffffff that was set.
        int color = rgb[0];
        g.setColor(0);
        g.drawString(text, 0, font.getHeight(), Graphics.TOP | Graphics.LEFT);
        int top = 0;
        boolean changed = false;
        for (top = 0; !changed && top < buffer.getHeight(); top++) {
            buffer.getRGB(rgb, 0, buffer.getWidth(), 0, top, buffer.getWidth(), 1);
            for (int j = 0; j < rgb.length; j++) {
                if (rgb[j] != color) {
                    changed = true;
                    break;
                }
            }
        }
        // The loop increments before its test, so top ends one row past the first inked row t,
        // giving offset = t + 1 - font height.
        baselineOffset = top - font.getHeight();

        int bottom = 0;
        changed = false;
        for (bottom = 0; !changed && bottom < buffer.getHeight(); bottom++) {
            buffer.getRGB(rgb, 0, buffer.getWidth(), 0, buffer.getHeight() - (bottom + 1),
                    buffer.getWidth(), 1);
            for (int j = 0; j < rgb.length; j++) {
                if (rgb[j] != color) {
                    changed = true;
                    break;
                }
            }
        }
        // If the last inked row is r, the scan stops with bottom = 3H - r, so this yields r - H,
        // the last inked row measured from the text's top.
        bottom = (font.getHeight() * 2) - bottom;
        int span = bottom - baselineOffset;
        // Example: baselineOffset 2 and bottom 12 give span 10 and slop 1, the offset drops by 2
        // to 0, and height = 12 + 1 - 0 = 13.
        int slop = Math.max((span / 10), 1);
        baselineOffset -= Math.max((span / 10), 2);
        height = bottom + slop - baselineOffset;
    }

    public int measureText(String label) {
        return font.stringWidth(label);
    }

    public FontRenderer withColor(int color) {
        return new FontRenderer(this, color);
    }
}
