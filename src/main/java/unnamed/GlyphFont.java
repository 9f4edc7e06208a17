/*
 * Draws and measures text with glyph images rendered on demand from an Archive. Glyphs are placed
 * by fixed-point widths, where 2048 stands for the full usable column width. Characters without a
 * glyph are drawn from the FontCache instead. When rendering runs out of memory, drawText releases
 * the cache and redraws the rest from the failing character. After setFallback every call goes to
 * the fallback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphFont extends TextTruncator {
	private int spacing;
	private int rightPad;
	private int leftPad;
	private int usableWidth;
	private Archive fontData;
	private Image[] glyphImages;
	private int[] glyphWidths;
	private int[] glyphIndexMap;
	private int scale;
	public FontCache cache;
	private TextTruncator fallback;

	public GlyphFont(FontCache cache, Archive fontData, int height, int color, int style) {
		super(height, color, style);

		this.fontData = fontData;
		this.cache = cache;
		setTables(fontData.sizes, fontData.ids);


		// Each pad is a tenth of the column width, at least 1 on the left and 2 on the right. A
		// 20-pixel column gives 2, 2 and 16 usable; a 12-pixel one gives 1, 2 and 9.
		leftPad = Math.max(height / 10, 1);
		rightPad = Math.max(height / 10, 2);
		usableWidth = height - leftPad - rightPad;
		glyphImages = new Image[this.fontData.entries.length];

		try {
			scale = fontData.version;
		} catch (OutOfMemoryError error) {
			this.cache.release();
			throw error;
		}
	}


	private void setTables(int[] widths, int[] indexMap) {
		this.spacing = 1;
		this.glyphWidths = widths;
		this.glyphIndexMap = indexMap;
	}

	public final void drawText(Graphics g, String text, int x, int y, int align) {
		if (fallback != null) {
			fallback.drawText(g, text, x, y, align);
			return;
		}

		char[] chars = text.toCharArray();
		int startY = y;
		int startAlign = align;
    int startX;
    startX = anchorOffset(x, align, measureText(text));
    int baseY;
    baseY = anchorY(y, align);
    int scaledBase;
		// drawChar draws glyphs at baseY minus this value, which moves them down by
		// scale*usableWidth/2048 plus rightPad. Scale 1843 with usableWidth 16 gives 14 + 2 = 16
		// pixels.
		scaledBase = -(scale * usableWidth >> 11) - rightPad;
    int i = 0;
    try
    {
      for (i = 0; i < chars.length; i++)
      {
        startX = drawChar(g, baseY, startX, scaledBase, chars[i]);
      }
    } catch (OutOfMemoryError e) {
			cache.release();
			// startX is already the pen position, so the rest is drawn left-aligned from it.
			drawText(g, text.substring(i), startX, startY, startAlign & ~(Graphics.HCENTER | Graphics.RIGHT));
		}
	}

  private int drawChar(Graphics g, int y, int x, int scaledBase, int c)
    throws OutOfMemoryError
  {
    int result;
    if (isSpaceChar(c))
	result = x + spaceWidth(c, usableWidth);
    else
    {
      int glyphIndex;
      if (((glyphIndex = glyphIndex(c)) != -1) && (glyphImages[glyphIndex] == null) && (fontData != null))
	glyphImages[glyphIndex] = fontData.entries[glyphIndex].render(color, usableWidth);
      if ((glyphIndex != -1) && (glyphImages[glyphIndex] != null))
      {
	g.drawImage(glyphImages[glyphIndex], x, y - scaledBase, Graphics.TOP | Graphics.LEFT);
	// glyph widths are fixed-point values scaled by 2048
	result = x + (glyphWidth(glyphIndex) * usableWidth >> 11);
      }
      else
      {
	// Cache images are drawn at the unshifted y and advance by their own width.
	cache.setSize(c);
	Image glyphImage;
	g.drawImage(glyphImage = cache.renderGlyph(height, color, style, c), x, y, Graphics.TOP | Graphics.LEFT);
	result = x + glyphImage.getWidth();
      }
    }
    return result + spacing;
  }

	private int glyphWidth(int index) {
		return glyphWidths[index];
	}

	public final int measureText(String text) {
		if (fallback != null) {
			return fallback.measureText(text);
		}

		char[] chars = text.toCharArray();
		int total = 0;
		int usableWidth;
		usableWidth = this.usableWidth;

    for (int i = 0; i < chars.length; i++) {
      char c;
      if (isSpaceChar(c = chars[i])) {
				total += spaceWidth(c, this.usableWidth);
			} else {
				int glyphIndex;
				// Indexes outside the glyph table, including -1 for a missing character, are
				// measured with glyph 0's width.
				if ((glyphIndex = glyphIndex(c)) >= glyphCount()) {
					glyphIndex = 0;
				}

				if (glyphIndex < 0) {
					glyphIndex = 0;
				}

				// A width of 1024 at usableWidth 16 adds 8, plus spacing.
				total += (glyphWidth(glyphIndex) * usableWidth >> 11) + spacing;
			}
		}

		return total;
	}

	private int glyphCount() {
		return glyphImages.length;
	}

	private int glyphIndex(int c) {
		return BinarySearch.findIndex(glyphIndexMap, c);
	}

  /**
   * Vertical shifts use the font height, not the measured text: half of it for VCENTER, all of it
   * for BOTTOM.
   */
  private int anchorY(int y, int align)
  {
    int offsetY = y;
    if ((align & Graphics.VCENTER) == Graphics.VCENTER) {
      offsetY -= height / 2;
    }
    else if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
      offsetY -= height;
    }
    return offsetY;
  }

	private static int anchorOffset(int anchorX, int align, int metric) {
		if ((Graphics.RIGHT & align) == Graphics.RIGHT) {
			anchorX -= metric;
		} else if ((Graphics.HCENTER & align) == Graphics.HCENTER) {
			anchorX -= metric >> 1;
		}

		return anchorX;
	}

	// Unicode space characters U+2000 to U+200D
	private static boolean isSpaceChar(int c) {
		if (c >= 8192 && c <= 8205) {
			return true;
		} else {
			return false;
		}
	}

	private static int spaceWidth(int c, int spaceStyle) {
		// Every value that isSpaceChar accepts has a case, so -1 is not returned on these paths.
		// Em-size spaces take the full usable width and zero-width ones take nothing.
		switch (c) {
			case 8196:
				return spaceStyle / 3;

			case 8198:
			case 8201:
				return spaceStyle / 6;

			case 8193:
			case 8195:
				return spaceStyle;

			case 8192:
			case 8194:
			case 8199:
				return spaceStyle >> 1;

			case 8197:
			case 8200:
				return spaceStyle >> 2;

			case 8202:
				return spaceStyle >> 3;

			case 8203:
			case 8204:
			case 8205:
				return 0;

			default:
				return -1;
		}
	}

	public final void setFallback(TextTruncator fallback) {
		this.fallback = fallback;
		// Every public method checks fallback first, so the nulled tables are not read afterwards.
		this.glyphImages = null;
		releaseData();
	}

	private void releaseData() {
		this.fontData = null;
		this.glyphIndexMap = null;
		this.glyphWidths = null;
	}
}
