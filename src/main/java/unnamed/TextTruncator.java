/*
 * Abstract text measurer whose subclasses supply measureText and drawText and read the stored
 * height, color and style; truncateText shortens a string to a width using only measureText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextTruncator {
    public int height;
    public int color;
    public int style;

    public TextTruncator(int height, int color, int style) {
        this.height = height;
        this.color = color;
        this.style = style;
    }

    public final String truncateText(String text, int maxWidth, String suffix) {
        if (measureText(text) <= maxWidth) {
            return text;
        }
        // Reserves the suffix width, then drops characters from the end until the rest measures
        // strictly under what remains. If even the empty string does not, e.g. when the suffix
        // alone fills maxWidth, the original text is returned unshortened.
        maxWidth -= measureText(suffix);
        int length = text.length();
        for (int cut = 0; cut <= length; cut++) {
            if (measureText(text.substring(0, length - cut)) < maxWidth) {
                return new StringBuffer(String.valueOf(text.substring(0, length - cut))).append(suffix).toString();
            }
        }

        return text;
    }

    public abstract int measureText(String s);

    public abstract void drawText(Graphics g, String s, int x, int y, int anchor);
}
