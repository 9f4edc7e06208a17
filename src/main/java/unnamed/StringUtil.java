/*
 * Turns tagged text into wrapped, styled lines and paints them. parseMarkup splits the text at
 * each '<', tracks nested tag styles on a stack and collects TextLine runs into ItemGroup lines,
 * which are then wrapped to the key's maxWidth. paint steps through the wrapped lines one
 * lineHeight apart inside a clip, and getHeight uses the same step.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class StringUtil {
	private Vector pendingLines = new Vector();
	private Vector lines = new Vector();

	public int width;
	public int lineHeight;
	public long lastUpdate;


	public StringUtil(TextCacheKey key) {
		lastUpdate = System.currentTimeMillis();
		parseMarkup(this, key);

		width = key.maxWidth;
		lineHeight = key.style.getBaseWidth();
	}

	public final void paint(Graphics g, int x, int y, int maxHeight, boolean paintCursor) {
		lastUpdate = System.currentTimeMillis();

		int lineY = y;
		ScreenPainter.pushClip(g, x, y, width, maxHeight);

		for (int i = 0; i < lines.size(); i++) {
			// Stops when the next line starts at or below the clip bottom. With lineHeight 12 and
			// maxHeight 30, lines at 0, 12 and 24 are drawn and the one at 36 is not. Both exits
			// pop the clip.
			if (lineY >= y + maxHeight) {
				// clipping
				ScreenPainter.popClip(g);
				return;
			}

			ItemGroup line = (ItemGroup) lines.elementAt(i);
			line.paint(g, x, lineY, paintCursor);

			lineY += lineHeight;
		}

		ScreenPainter.popClip(g);
	}

	public final int getHeight() {
		return lines.size() * lineHeight;
	}

	private void addLine(ItemGroup line) {
		pendingLines.addElement(line);
	}

	private static void parseMarkup(StringUtil target, TextCacheKey key) {
		// Each piece after the first starts with a tag body, ends that tag at '>', then carries
		// the text that follows; "x<b>y</b>" gives "x", "b>y" and "/b>".
		String[] paragraphs = split(key.text, "<");
		Style parentStyle = new Style(key.style);
		Stack styles = new Stack();
		// The base style stays at the bottom of the stack. A close tag with nothing left to pop
		// logs the text and falls back to a copy of the key's style.
		styles.push(parentStyle);

		ItemGroup line = new ItemGroup(target);

		for (int i = 0; i < paragraphs.length; i++) {
			String paragraph;
			if ((paragraph = paragraphs[i]).trim().equals("")) {
				continue;
			}

			if (hasTag(paragraph)) {
				// A closing p or a br ends the current line before any style change, so the text
				// after it starts a new ItemGroup.
				if (isBreak(paragraph)) {
					target.addLine(line);
					line = new ItemGroup(target);
				}

				if (isOpenTag(paragraph)) {
					// The current style is saved before the tag's style replaces it, so the
					// matching close tag restores it.
					styles.push(parentStyle);
					parentStyle = styleFor(paragraph, parentStyle);
				} else if (!paragraph.startsWith("br") && !paragraph.startsWith("BR")) {
					if (!styles.isEmpty()) {
						parentStyle = (Style) styles.pop();
					} else {
						System.out.println(new StringBuffer("RECOVERING ERROR: RAN OUT OF STYLES, CHECK FORMAT OF STRING: ").append(key.text).toString());
						parentStyle = new Style(key.style);
					}
				}
			}

			TextLine textLine;
			if (!(textLine = new TextLine(paragraph, parentStyle)).isEmpty()) {
				line.add(textLine);
			}
		}

		if (line.hasItems()) {
			target.addLine(line);
		}

		while (target.pendingLines.size() > 0) {
			((ItemGroup) target.pendingLines.elementAt(0)).splitInto(target.lines, key.maxWidth);
			target.pendingLines.removeElementAt(0);
		}
	}

	private static boolean hasTag(String paragraph) {
		if (paragraph.indexOf('>') > -1) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isBreak(String paragraph) {
		String lower;
		if ((lower = paragraph.toLowerCase()).startsWith("/p") || lower.startsWith("br")) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean isOpenTag(String paragraph) {
		if (!paragraph.startsWith("/") && !paragraph.toLowerCase().startsWith("br")) {
			return true;
		} else {
			return false;
		}
	}

	private static Style styleFor(String paragraph, Style parent) {
		// Only the lowercased tag body before '>' is matched, so words after the tag name decide
		// alignment and colour.
		paragraph = paragraph.substring(0, paragraph.indexOf('>')).toLowerCase();
		Style style = new Style(parent.font);
		applyAlignment(paragraph, style, parent);
		applyFontStyle(paragraph, style, parent);
		applyColor(paragraph, style, parent);
		applyNoBreak(paragraph, style, parent);
		return style;
	}

	private static void applyAlignment(String paragraph, Style style, Style parent) {
		style.alignment = parent.alignment;

		if (paragraph.startsWith("p")) {
			if (paragraph.indexOf("center") > -1 || paragraph.indexOf("centre") > -1) {
				style.alignment = Graphics.HCENTER;
			} else if (paragraph.indexOf("right") > -1 || paragraph.indexOf("right") > -1) {
				style.alignment = Graphics.RIGHT;
			} else {
				style.alignment = Graphics.LEFT;
			}
		}
	}

	private static void applyFontStyle(String paragraph, Style style, Style parent) {
		style.flags = parent.flags;

		if (paragraph.startsWith("u")) {
			style.flags |= Font.STYLE_UNDERLINED;
		} else if (paragraph.startsWith("b")) {
			style.flags |= Font.STYLE_BOLD;
		} else if (paragraph.startsWith("i")) {
			style.flags |= Font.STYLE_ITALIC;
		}

	}

	private static void applyColor(String paragraph, Style style, Style parent) {
		style.foreground = parent.foreground;
		style.background = parent.background;

		try {
			// Needs a tag starting with c that contains "0x". Six hex digits after it set the
			// foreground, and the background by default; "c 0xff0000 0x00ff00" gives foreground
			// ff0000 and background 00ff00. Too-short input throws inside the try and keeps the
			// values set so far.
			if (!paragraph.startsWith("c") || paragraph.indexOf("0x") <= -1) {
				return;
			}

			style.foreground = Integer.parseInt(paragraph.substring(paragraph.indexOf("0x") + 2, paragraph.indexOf("0x") + 8), 16);
			style.background = style.foreground;

			String secondPart;
			if ((secondPart = paragraph.substring(paragraph.indexOf("0x") + 3)).indexOf("0x") <= -1) {
				return;
			}

			style.background = Integer.parseInt(secondPart.substring(secondPart.indexOf("0x") + 2, secondPart.indexOf("0x") + 8), 16);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void applyNoBreak(String paragraph, Style style, Style parent) {
		style.noBreak = parent.noBreak;
		if (paragraph.toLowerCase().equals("nobr")) {
			style.noBreak = true;
		}
	}

	public static String[] split(String src, String del) {
		int count = 1;
		int fromIndex = 0;

		// Counts one piece per delimiter that is not at the very end. A trailing delimiter adds no
		// empty piece, while a leading one yields an empty first piece.
		while (src.indexOf(del, fromIndex) > -1) {
			if (src.indexOf(del, fromIndex) + del.length() < src.length()) {
				++count;
			}

			fromIndex = src.indexOf(del, fromIndex) + 1;
		}

		String[] result = new String[count];

		for (int i = 0; i < count; ++i) {
			if (src.indexOf(del) > -1) {
				result[i] = src.substring(0, src.indexOf(del));
				src = src.substring(src.indexOf(del) + del.length(), src.length());
			} else {
				result[i] = src;
			}
		}

		return result;
	}
}
