/*
 * Base for font components that report font problems to standard error and turn glyphs into tinted
 * images. Missing characters are kept in a Vector, so each one is printed once along with a stack
 * trace from DiagnosticLog; both kinds of report are skipped when fontLoader is set. renderGlyph
 * draws a character in black into a mutable image, reads the pixels back and rebuilds them as an
 * ARGB image whose alpha follows the glyph's darkness.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for font components: reports missing glyphs and renders single glyphs into colored images.
 * 
 */
public abstract class BaseComponent
{
	/** List of glyphs that was not found */
	private Vector missingGlyphs = new Vector();

	/** Font provider */
	public SystemFontCache fontProvider;

	private GlyphCache fontLoader;

	/**
	 * Create a new component that uses the given font provider.
	 * 
	 * @param provider
	 *            the font provider
	 */
	public BaseComponent(SystemFontCache provider)
	{
		this.fontProvider = provider;
	}

	/**
	 * Returns the font for the given parameters.
	 * 
	 */
	public abstract TextTruncator getFont(int size, int color, int style);

	/**
	 * Report that memory ran out, unless a font loader is set.
	 * 
	 */
	public void onOutOfMemory()
	{
		if (fontLoader != null)
		{
			return;
		}
		System.err.println("Out of memory!");
	}

	/**
	 * Report a character that the font does not contain, unless a font loader is set. Each character is reported once.
	 * 
	 * @param c
	 *            the character to catch
	 */
	public void onMissingGlyph(int c)
	{
		if (fontLoader != null)
		{
			return;
		}

		// Check if the glyph report duplicate
		if (!missingGlyphs.contains(new Integer(c)))
		{
			// Each code is wrapped as an Integer, so Vector.contains compares by value.
			missingGlyphs.addElement(new Integer(c));
			System.err.println("Missing glyph: " + c + " (" + (char) c + ")");
			DiagnosticLog.waitForever();
		}
	}

	/**
	 * Helper method to test if the font has the expected color.
	 * 
	 * @param color
	 *            the expected color, 0 matches any font
	 * @param font
	 *            the font object to test
	 * @return a boolean value of <i>true</i> if the colors match
	 */
	public static boolean matchesFont(int color, TextTruncator font)
	{
		if (color == 0)
		{
			return true;
		}
		else if (font.color == color)
		{
			return true;
		}
		return false;
	}

	/**
	 * Render a single glyph into an image in the given color, using the glyph's shape as alpha.
	 * 
	 * @param size
	 *            the text size
	 * @param color
	 *            the RGB color of the glyph
	 * @param style
	 *            the text style
	 * @param unicode
	 *            the character to render
	 */
	public final Image renderGlyph(int size, int color, int style, int unicode)
	{
		// Get the matching font for the style and size, drawn in black
		TextTruncator font = fontProvider.getFont(size, 0xFF000000, style);

		// Initialize the word image handle
		String word = "" + ((char) unicode);
		int w = font.measureText(word);
		int h = font.height;

		// Convert line to image
		Image technicalImage = Image.createImage(w, h);
		// A mutable image from createImage starts white, so background pixels end fully
		// transparent; a glyph with zero width or height makes createImage throw.
		Graphics g = technicalImage.getGraphics();
		font.drawText(g, word, 0, 0, Graphics.TOP | Graphics.LEFT);

		int[] argbData = new int[w * h];
		technicalImage.getRGB(argbData, 0, w, 0, 0, w, h);

		// Alpha is 255 minus the blue byte, so white gives 0, black 255 and a grey of 0x80 gives
		// 127; the color's own top byte is dropped.
		for (int i = 0; i < argbData.length; i++)
		{
			// Dark pixels become opaque, in the requested color
			argbData[i] = (255 - (argbData[i] & 0x0ff)) << 24 | (color & 0x0ffffff);
		}

		// Create the painted image
		return Image.createRGBImage(argbData, w, h, true);
	}
}
