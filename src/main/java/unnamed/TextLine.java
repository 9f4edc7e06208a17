package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLine {
	/** For soft wrapping - contains a string */
    private String text;
    
    private int cachedWidth = -1;
    
    public Style style;
    
    public TextLine(String line, Style style) {
        this.text = stripPrefix(line);
        this.style = style;
    }

    private static String stripPrefix(String line) {
        // drop everything up to and including the first '>'
        int index;
        if ((index = line.indexOf('>')) >= 0) {
        	if (index + 1 < line.length())
        		return line.substring(line.indexOf('>') + 1);
        	else
        		return "";
        }
        return line;
    }

    public final boolean isEmpty() {
        if (text.length() == 0)
            return true;
        return false;
    }

    public final int measureWidth() {
    	text = text.trim();
    	// measure once and cache
        if (cachedWidth == -1)
            cachedWidth = style.font.getMetricsFor(0, style.flags).measureText(text);
        return cachedWidth;
    }

    public final int paint(Graphics g, int x, int y, boolean focused) {
    	// focused/unfocused selection
        TextTruncator f = style.font.getMetricsFor(focused ? style.background : style.foreground, style.flags);
        f.drawText(g, text, x, y, Graphics.TOP | Graphics.LEFT);
        return cachedWidth;
    }

    /**
     * Wrap the internal text to fit within the given width.
     *
     * @param width			The width to wrap text to
     * @param lineWidth		The width of the first line wrapped. This can be
     *						used to resume wrapping at the point where a 
     *						previous paragraph left off.
     * @return				Returns a new TextLine
     */
    public final TextLine wrap(int width, int lineWidth) {
        TextTruncator f = style.font.getMetricsFor(0, style.flags);
        String textRemaining = "";
    	// split into words
        String words[] = StringUtil.split(text, " ");
        int i;
        for (i = 0; i < words.length; i++) {
        	int wordWidth = f.measureText(words[i] + (lineWidth ==0 ?"" : " "));
        	// if the word wouldn't fit in at the width
            if (lineWidth + wordWidth >= width)
                break;
            if (lineWidth != 0)
                textRemaining += " ";
            textRemaining += words[i];
            lineWidth += wordWidth;
            text = text.substring(text.indexOf(words[i]) + words[i].length());
        }

        // We didn't fit in one or more words.
        if (i < words.length && (!style.noBreak || f.measureText(words[i]) > width)) {
        	// If the line is less than half full and text is left
            if (lineWidth < (width / 2) 
            		&& !text.trim().equals(""))
            {
            	/*
				* Hyphenate: find how much of the word fits using a binary
				* search.
				*/
				String fit = fittingPrefix(words[i], width - lineWidth, f);
				textRemaining += (textRemaining.length() > 0 ? " " : "") + fit + "-";
            	trimLeadingSpaces();
            	text = text.substring(fit.length());
            }
        }

        cachedWidth = -1;
        return new TextLine(textRemaining, style);

    }

    /**
	 * Finds the piece of the string that will fit in the width when applying
	 * the font.
	 *
	 * @param s			The string for which a fitting prefix is to be found
	 * @param width		The width available to fit the string in
	 * @return			Returns the prefix
	 */
	private static String fittingPrefix(String s, int width, TextTruncator f) {
		// binary search
		int start = 0, end = s.length();
		int hyphenWidth = f.measureText(" -");
		while (start + 1 < end) {
			int pivot = (start + end) / 2;
			if (f.measureText(s.substring(0, pivot)) + hyphenWidth < width)
				start = pivot;
			else
				end = pivot;
		}

		return s.substring(0, start);
	}

    public final void trimLeadingSpaces() {
        while (text != null && text.length() > 0 && text.charAt(0) == ' ')
            text = text.substring(1);
    }
}
