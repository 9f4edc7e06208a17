/*
 * Keeps one list of font renderers per size code (-1, -2, -3) and hands renderers out by size,
 * color and style. A non-negative height is first snapped to the nearest code using the pixel
 * heights measured at construction. A lookup then reuses an exact match, recolors one of the same
 * style, or builds a new one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

final public class SystemFontCache extends BaseComponent {

	private Vector smallFonts = new Vector();
	private Vector mediumFonts = new Vector();
	private Vector largeFonts = new Vector();
	private int smallHeight;
	private int mediumHeight;
	private int largeHeight;
	
	/**
	 * Building one renderer per size fills each list with a color 0, style 0 entry and measures
	 * the pixel heights that getFont and resolveHeight rely on.
	 */
	public SystemFontCache() {
		super(null);
		smallHeight = createFont(-1, 0, 0).height;
		mediumHeight = createFont(-2, 0, 0).height;
		largeHeight = createFont(-3, 0, 0).height;
	}

	/**
	 * Small up to 250 pixels high, else medium, stepping up while more than 12 lines fit (integer
	 * division); under 135 wide always gives small. With small 12 and medium 16, height 240:
	 * 240/12 = 20 gives -2, then 240/16 = 15 and 240 < 300 gives -3.
	 */
	public final int chooseHeight(int width, int height) {
		
		int result = -2;
		
		if(height <= 250) {
			result = -1;
		}
		
		if(height / resolveHeight(result) > 12) {
			result = -2;
			if(height / resolveHeight(result) > 12 && height < 300) {
				result = -3;
			}
		}
		
		if(width < 135) {
			result = -1;
		}
		
		return result;
	}

	public final TextTruncator getFont(int height, int color, int style) {
		FontRenderer result = null;

		// Pixel heights snap to the nearer size, ties going to the smaller: with small 12 and
		// medium 16, 14 gives 2 > 2 false, so -1, and 15 gives 3 > 1, so -2. Negative values are
		// taken as codes already.
		if (height >= 0) {
			if (height <= smallHeight) {
				height = -1;
			} else if (height <= mediumHeight) {
				if (height - smallHeight > mediumHeight - height) {
					height = -2;
				} else {
					height = -1;
				}
			} else if ((height < largeHeight && height - mediumHeight <= largeHeight - height)) {
				height = -2;
			} else {
				height = -3;
			}
		}

		if ((result = findFont(height, color, style)) == null) {
			result = createFont(height, color, style);
		}

		return result;
	}

	private FontRenderer createFont(int height, int color, int style) {
		Vector size = null;
		int fontflag = 0;
		switch (height) {
		case -3:
			size = largeFonts;
			break;
		case -2:
			size = mediumFonts;
			break;
		case -1:
			size = smallFonts;
			fontflag = Font.SIZE_SMALL;
			break;
		default:
			System.err.println("Incorrect height!: " + height);
			return null;
		}
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, style, fontflag);
		FontRenderer result = new FontRenderer(font, height, color, style);
		size.addElement(result);
		return result;
	}

	/**
	 * Other codes log and call DiagnosticLog.waitForever. Without an exact match this keeps the
	 * last font of the same style, so it returns null only when the list has none of that style.
	 */
	private FontRenderer findFont(int height, int color, int style) {
		Vector size = null;

		switch (height) {
		case -3:
			size = largeFonts;
			break;
		case -2:
			size = mediumFonts;
			break;
		case -1:
			size = smallFonts;
			break;
		default:
			System.err.println("Incorrect height!: " + height);
			DiagnosticLog.waitForever();
			return null;
		}

		// Try to find a font that already exists
		FontRenderer result = null;
		for (int i = 0; i < size.size(); i++) {
			FontRenderer font = (FontRenderer) size.elementAt(i);
			if (matchesFont(color, font) && font.style == style) {
				return font;
			} else if (font.style == style) {
				result = font;
			}
		}

		// Copy best available new font instead of creating all from scratch
		if (result != null) {
			FontRenderer tmp = result.withColor(color);
			size.addElement(tmp);
			result = tmp;
		}

		return result;
	}

	/**
	 * Any value but the three codes is returned unchanged, so a pixel height passes through.
	 */
	public final int resolveHeight(int height) {
		switch (height) {
		case -3:
			return largeHeight;
		case -2:
			return mediumHeight;
		case -1:
			return smallHeight;
		default:
			return height;
		}
	}
}
