/*
 * Single-line text field widget that keeps its text in label with a caret position and offers
 * three ways to edit it. In numeric modes key events insert digits at the caret, and the time and
 * date modes add ':' or dateSeparator and clamp minutes, months and days as the text grows. Other
 * modes and some key cases open a native TextBox whose OK command copies its string back in
 * commandAction, while pointer presses in modes 2, 3, 4 and 8 open a DialogCanvas. While editing, the
 * widget is a timed task that blinks the cursor and commits pending characters until commitPending
 * removes it.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class Editor extends Widget implements TimedUpdate, CommandListener
{

	public String displayText;

	public String separator = "|";

	public boolean editing = false;

	public int caretPos = 0;

	public boolean cursorVisible = false;

	/**
	 * Set while characters wait to be committed; pendingChars are drawn after the caret text and
	 * later spliced in at caretPos.
	 */
	public boolean pendingInput = false;

	public String pendingChars = "";

	public String dateFormat = "YYYYMMDD";

	public String dateSeparator = "/";

	/**
	 * Shared by every instance and replaced by each constructor; validateDate writes its fields.
	 */
	private static Calendar calendar;

	/**
	 * Read by nextWakeTime, which commits pending characters 750 ms after this time.
	 */
	public long lastEditTime;

	/**
	 * Time of the last accepted deletion; deleteChar ignores calls within 150 ms of it.
	 */
	public long lastBlink = 0;

	/**
	 * Chooses the behavior: 3 is date entry and 4 time entry, 2, 8 and 10 also take digits (10
	 * allows one '.'), and 7, 8 and 9 draw the text masked with '*'.
	 */
	public int inputMode = 1;

	/**
	 * Left edge for the text; rightBound is the limit that paintField scrolls against.
	 */
	public int startX;

	public int rightBound;

	public boolean enabled = true;

	/** Default mode */
	public int defaultMode = TextField.ANY;

	/** Current mode */
	public int mode = defaultMode;

	/**
	 * This differs from Label as it will be used as the initial text.
	 * */
	public String defaultInitialText = "";

	public String initialText = defaultInitialText;

	public int defaultMaxLength = 255;

	public int maxLength = defaultMaxLength;

	public String defaultBackLabel = Constants.backLabel;

	public String backLabel = defaultBackLabel;

	/**
	 * Title of the Command.OK command in the native box; resetState restores okLabel from
	 * it.
	 */
	public String defaultOkLabel = Constants.okLabel;

	public String okLabel = defaultOkLabel;

	public static String invalidDateText = "INVALID DATE";
	
	public static String okText = "OK";

	public TextBox box;

	public Editor()
	{
		// Each new editor replaces the calendar shared by all editors.
		calendar = Calendar.getInstance();
	}

	public void paintContent(Graphics g, int x, int y, int z)
	{
		paintText(g, x);
	}

	public final String getText()
	{
		// An active edit is committed via clearPressed first; handleKeyInput(DOWN) then restarts
		// editing if the widget is actionable, or else forwards DOWN to the screen keyboard.
		if (pressed)
		{
			clearPressed();
			handleKeyInput(Canvas.DOWN);
		}

		return label;
	}

	public final void show()
	{
		// Falls back to the inherited text, then to an empty string, so the box never gets a null
		// title.
		if (initialText == null)
		{
			initialText = text;
		}

		if (initialText == null) initialText = "";

		// initialText becomes the box title and label its content; backLabel names the Command.BACK
		// command and okLabel the Command.OK one, with this editor as listener.
		box = createTextBox(initialText, label, maxLength, mode, backLabel, Command.BACK, okLabel, Command.OK, this);

		Display.getDisplay(AppHolder.midlet).setCurrent(box);
	}

	public final void paintText(Graphics g, int x)
	{
		// need to do range checking here because the label may have been shortened
		// e.g. with pendingInput
		if (caretPos > label.length()) caretPos = label.length();

		// Mode 8 always shows the mask with a blinking cursor after it; mode 7 adds pending
		// characters in clear and shows the cursor only while pressed; mode 9 shows the real text
		// only while pressed.
		if (inputMode == 8)
		{
			displayText = "";
			for (int i = 0; i < label.length(); i++)
				displayText += "*";
			getFont().drawText(g, displayText, startX, selection, Graphics.TOP | Graphics.LEFT);
			drawCursor(g, cursorVisible, startX + getFont().measureText(displayText), selection);
		}
		else if (inputMode == 7)
		{
			displayText = "";
			for (int i = 0; i < label.length(); i++)
				displayText += "*";
			if (pendingInput) displayText += pendingChars;
			getFont().drawText(g, displayText, startX, selection, Graphics.TOP | Graphics.LEFT);
			// cursor
			if (pressed)
			{
				drawCursor(g, cursorVisible, startX + getFont().measureText(displayText), selection);
			}
		}
		else if(inputMode == 9)
		{
			if(pressed)
			{
				paintField(g);
			}
			else
			{
				displayText = "";
				for (int i = 0; i < label.length(); i++)
					displayText += "*";
				getFont().drawText(g, displayText, startX, selection, Graphics.TOP | Graphics.LEFT);
			}
		}
		else
		{
			if(pressed)
			{
				paintField(g);
			}
			else
			{
				getFont().drawText(g, label, startX, selection, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	private void paintField(Graphics g)
	{
		int startPos = startX;

		displayText = label.substring(0, caretPos);

		// For labels over three characters, startPos moves right in steps of one 'X' width until
		// the caret text ends past rightBound plus one 'X'. With startX 10, caret text 40 wide,
		// 'X' 6 and rightBound 60, it goes 16, 22, 28, and 28 + 40 = 68 ends the loop.
		while (label.length() > 3 && startPos + getFont().measureText(displayText) < rightBound + getFont().measureText("X"))
		{
			startPos += getFont().measureText("X");
		}
		if (pendingInput) displayText += pendingChars;
		getFont().drawText(g, displayText, startPos, selection, Graphics.TOP | Graphics.LEFT);
		startPos += getFont().measureText(displayText);
		// cursor
		if (!pendingInput)
		{
			// Pending characters take the cursor's place, so it is drawn only when nothing is
			// pending.
			startPos += drawCursor(g, cursorVisible, startPos, selection);
		}
		if (caretPos < label.length())
		{
			getFont().drawText(g, label.substring(caretPos, label.length()), startPos, selection, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Helper method for drawing a blinking text cursor.
	 * 
	 * @param g
	 *            The graphics instance
	 * @param visible
	 *            Indicate if the cursor should be visible
	 * @param x
	 *            Drawing position on the X-axis
	 * @param y
	 *            Drawing position on the Y-axis
	 * @return the width of the cursor
	 */
	private int drawCursor(Graphics g, boolean visible, int x, int y)
	{
		// Draws an I-beam 3 pixels wide with serifs 3 pixels in from the row's top and bottom; the
		// width is returned even when hidden, so text after the caret does not shift as the cursor
		// blinks.
		int w = 3;
		int h = getFont().height;
		if (visible)
		{
			g.drawLine(x, y + w, x + 2, y + w);
			g.drawLine(x + 1, y + w, x + 1, y + h - w);
			g.drawLine(x, y + h - w, x + 2, y + h - w);
		}
		return w;
	}

	/**
	 * Handle key input for the text editor. If the editor can be activated, editing starts; otherwise the key is passed to the
	 * screen's keyboard.
	 * 
	 * @param key
	 *            the pressed key
	 */
	public final void handleKeyInput(int key)
	{
		if (isActionable())
		{
			pressed = true;
			startEditing();
			return;
		}

		// send input to the keyboard
		screen.scrollByKey(key);
	}

	/**
	 * Stop editing
	 */
	public final void clearPressed()
	{
		pressed = false;
		// commitPending also removes the blink task.
		commitPending();
	}

	public final void startEditing()
	{
		editing = true;
		if (label == null) label = "";
		// set caret position to the end of the string
		caretPos = label.length();

		// register animation task for blinking cursor
		GekkoMIDlet.getCurrentScreen().registerTask(this);
	}

	public final void commitPending()
	{
		// if there is pending input, add it to our text string
		if (pendingInput && !pendingChars.equals(""))
		{
			// Splices pendingChars in at caretPos without moving the caret; if pendingInput is set
			// but nothing is pending, the flag stays set.
			pendingInput = false;
			label = label.substring(0, caretPos) + pendingChars + (caretPos < label.length() ? label.substring(caretPos, label.length()) : "");
			pendingChars = "";
		}
		// These run in every case, so editing always ends and the timed task is removed.
		editing = false;
		cursorVisible = false;
		GekkoMIDlet.getCurrentScreen().unregisterTask(this);

	}

	private void deleteChar()
	{
		// Within 150 ms of the last accepted call nothing happens.
		if (System.currentTimeMillis() - lastBlink > 150)
		{
			lastBlink = System.currentTimeMillis();
			if (editing)
			{
				if (label.length() > 0 && caretPos > 0)
				{
					// check for separators for the date and time string
					if (inputMode == 4 && label.endsWith(":"))
					{
						label = label.substring(0, label.length() - 1);
						caretPos--;
					}
					if (inputMode == 3 && label.endsWith(dateSeparator))
					{
						label = label.substring(0, label.length() - 1);
						caretPos--;
					}
					// A trailing separator is removed first, so one press on "12:" with the caret
					// at 3 leaves "1" with the caret at 1. With input pending, no stored character
					// is removed; only the pending characters are discarded below.
					if (!pendingInput)
					{
						label = label.substring(0, caretPos - 1)
								+ (caretPos < label.length() ? label.substring(caretPos, label.length()) : "");
						caretPos--;
					}
				}
				// Runs even for an empty label, so any deletion discards pending characters.
				pendingChars = "";
				pendingInput = false;
			}
		}
	}

	/**
	 * Handle key events and update the edit accordingly. Digit keys are inserted at the caret in the numeric input modes.
	 * 
	 * @param key
	 *            the pressed key
	 * @param gameAction
	 *            the game action
	 */
	public final void onKeyEvent(int key, int gameAction)
	{

		// 53, 52, 50, 56 and 54 are Canvas.KEY_NUM5, 4, 2, 8 and 6; excluding them keeps number
		// keys that also map to game actions usable as digits. gameAction -6, or FIRE from any key
		// but 5, goes to the else branch below.
		if (gameAction != -6 && (gameAction != Canvas.FIRE || key == 53))
		{
			if (isBackKey(key, gameAction))
			{
				deleteChar();
				return;
			}
			else if (gameAction == Canvas.LEFT && key != 52)
			{
				// isDateMode is true for modes 1, 2 and 9, where LEFT moves the caret; in other
				// modes it deletes. When not full screen, isBackKey has already taken LEFT.
				if (isDateMode() )
				{
					if (caretPos > 0)
					{
						caretPos--;
					}
				}
				else
				{
					deleteChar();
				}
				return;
			}
			else if (gameAction == Canvas.UP && key != 50)
			{
				// UP and DOWN reach the base class only when validateDate accepts; a rejected date
				// swallows the key.
				if( validateDate() )
				{
					super.onKeyEvent(key, gameAction);
					return;
				}
				else
				{
					return;
				}
			}
			else if (gameAction == Canvas.DOWN && key != 56)
			{
				if (validateDate() )
				{
					super.onKeyEvent(key, gameAction);
					return;
				}
				else
				{
					return;
				}
			}
			else if (gameAction == Canvas.RIGHT && key != 54)
			{
				// move the caret one position to the right
				if (caretPos < label.length())
				{
					caretPos++;
				}
				return;
			}
			else if (inputMode == 2 || inputMode == 8 || inputMode == 4
					|| inputMode == 3 || inputMode == 10)
			{

				// numeric input simply adds the number to the current value
				int length = label.length();
				if (!((inputMode == 4 && label.length() >= 5) || (inputMode == 3 && label.length() >= 10)))
				{

					// behavior for compact mode accepts character only when actively editing
					if (!(GekkoMIDlet.isCompactActive() && !(GekkoMIDlet.isCompactActive() && editing == true)))
					{
						// Reached only when the text is under its limit (5 characters for time, 10
						// for date) and compact mode is off or editing has started.
						switch (key)
						{
						case '0':
							label = insertAt(label, "0", caretPos);
							break;
						case '1':
							label = insertAt(label, "1", caretPos);
							break;
						case '2':
							label = insertAt(label, "2", caretPos);
							break;
						case '3':
							label = insertAt(label, "3", caretPos);
							break;
						case '4':
							label = insertAt(label, "4", caretPos);
							break;
						case '5':
							label = insertAt(label, "5", caretPos);
							break;
						case '6':
							label = insertAt(label, "6", caretPos);
							break;
						case '7':
							label = insertAt(label, "7", caretPos);
							break;
						case '8':
							label = insertAt(label, "8", caretPos);
							break;
						case '9':
							label = insertAt(label, "9", caretPos);
							break;
						case '*':
						case '#':
							// In mode 10, '*' and '#' add a decimal point, but only if none is
							// present yet.
							if (inputMode == 10)
							{
								if(label.indexOf(".") == -1)
								{
									label = insertAt(label, ".", caretPos);
								}
							}
							break;
						}
					}
				}
				// The caret moves past what was inserted; in modes 4 and 3 the formatters then
				// reset it to the end.
				caretPos += label.length() - length;

				// add separators for the date and time string
				if (inputMode == 4)
				{
					label = formatTime(label, true);
				}
				else if (inputMode == 3)
				{
					label = formatDate(label, true);
				}
				return;
			}
		}
		else
		{
			// Here modes 3, 4, 8, and 2 without PHONENUMBER select, as fire does; all other
			// modes fall through and open the native box.
			if (!canGoBack())
			{
				screen.onResume();
				return;
			}
		}
		
		// Keys not handled above, such as a digit in mode 1, open the native text box.
		show();
	}

	/**
	 * @return true if the native text box should be opened, false if the screen should select instead
	 */
	private boolean canGoBack()
	{
		boolean canGoBack = true;
		switch (inputMode)
		{
		case 2:
			if (mode == TextField.PHONENUMBER)
			{
				canGoBack = true;
			}
			else
			{
				canGoBack = false;
			}
			break;
		case 3:
		case 4:
		case 8:

			canGoBack = false;
			break;
		}
		return canGoBack;
	}

	public final String formatTime(String s, boolean showChar)
	{
		// After two characters ':' is appended to label, e.g. "12" becomes "12:"; only minutes are
		// clamped, so "12:75" becomes "12:59" while hours pass unchecked.
		if (s.length() == 2 && showChar)
		{
			s = label + ":";
		}
		if (s.length() == 5)
		{
			// handle minutes that are above 59
			if (Integer.parseInt(s.substring(3, 5)) > 59)
			{
				s = s.substring(0, 3) + "59";
			}
		}
		// set cursor position to end of string after formatting
		caretPos = s.length();
		return s;
	}

	public final String formatDate(String s, boolean showChar)
	{
		// Positions assume a one-character dateSeparator. For YYYYMMDD, "2023" gets a separator,
		// "2023/15" becomes "2023/12/" and a day above 31 becomes 31; other formats put the day
		// first, clamping it at two characters and the month at five.
		if (dateFormat.equals("YYYYMMDD"))
		{
			if (s.length() == 4 && showChar)
			{
				s += dateSeparator;
			}
			if (s.length() == 7)
			{
				// check for 12 months max
				if (Integer.parseInt(s.substring(5, 7)) > 12)
				{
					s = s.substring(0, 5) + "12";
				}
				if (showChar)
				{
					s += dateSeparator;
				}
			}
			if (s.length() == 10)
			{
				// check for 31 days max
				if (Integer.parseInt(s.substring(8, 10)) > 31)
				{
					s = s.substring(0, 8) + "31";
				}
			}
		}
		else
		{
			if (s.length() == 2)
			{
				// check for 31 days max
				if (Integer.parseInt(s.substring(0, 2)) > 31) s = "31";
				if (showChar) s += dateSeparator;
			}
			if (s.length() == 5)
			{
				// check for 12 months max
				if (Integer.parseInt(s.substring(3, 5)) > 12)
				{
					s = s.substring(0, 3) + "12";
				}
				if (showChar)
				{
					s += dateSeparator;
				}
			}
		}
		caretPos = s.length();
		return s;
	}

	private boolean isDateMode()
	{
		return( inputMode == 1 || inputMode == 2 || inputMode == 9);
	}

	/**
	 * -10101 always counts as back; when not full screen, LEFT from any key but KEY_NUM4 does too.
	 */
	private static boolean isBackKey(int key, int gameAction)
	{
		return(gameAction == -10101 || (!GekkoMIDlet.isFullScreen() && gameAction == Canvas.LEFT && key != 52));
	}

	private static String insertAt(String label, String c, int caretPos)
	{
		// caretPos must lie between 0 and label.length(), otherwise substring throws.
		String result = label.substring(0, caretPos) + c + label.substring(caretPos, label.length());
		return result;
	}

	/**
	 * Handle a pointer press on the editor. The editor response depends on the input mode.
	 * 
	 * @param x
	 *            the pointer's x-position
	 * @param y
	 *            the pointer's y-position
	 */
	public final void onPointerPressed(int x, int y)
	{
		if (pressed)
		{
			if (inputMode == 4 || inputMode == 3 || inputMode == 8
					|| inputMode == 2)
			{
				// DialogCanvas.enabled is true only while open() runs.
				DialogCanvas.enabled = true;
				DialogCanvas.open(inputMode, label, screen, this);
				DialogCanvas.enabled = false;
				return;
			}
			show();
			super.onPointerPressed(x, y);
		}

	}

	/**
	 * Set the text that will be editable. If using one of the date/time formats, it will format and ignore separators, otherwise,
	 * it will just be set.
	 * 
	 * @param s
	 *            the new text
	 */
	public final String setText(String s)
	{
		// if we're editing date or time and the new text is not exactly one
		// character shorter.
		// (i.e. an deletion) use special logic that may perform formatting
		if ((inputMode == 4 || inputMode == 3) && s.length() != label.length() - 1)
		{
			if (inputMode == 4)
			{
				if (s.length() == 2)
				{
					s += ":";
				}
				// Time text longer than five characters is ignored and label kept, e.g. "12"
				// becomes "12:" but "12:345" is dropped.
				if (s.length() < 6)
				{
					label = s;
				}
			}
			else if (inputMode == 3)
			{
				if ((dateFormat.equals("YYYYMMDD") && (s.length() == 4 || s.length() == 7))
						|| !dateFormat.equals("YYYYMMDD") && (s.length() == 2 || s.length() == 5))
				{
					s += dateSeparator;
				}
				// Date text up to ten characters is kept; separators are added at lengths 4 and 7
				// for YYYYMMDD, 2 and 5 otherwise.
				if (s.length() < 11)
				{
					label = s;
				}
			}
		}
		else
		{
			// just set the label
			label = s;
		}
		// The caret always ends at the end of label, whether or not s was accepted.
		caretPos = label.length();
		return label;
	}

	/**
	 * If editing date, check that the date is valid, e.g. no Feb 31.
	 * 
	 * @return false if the date was rejected, true otherwise
	 */
	private boolean validateDate()
	{
		if(inputMode == 3)
		{
			try
			{
				// Year, month and day come from fixed positions of YYYY/MM/DD; if parsing stops
				// early, the later fields keep whatever the shared calendar held.
				calendar.set(Calendar.YEAR, Integer.parseInt(label.substring(0, 4)));
				calendar.set(Calendar.MONTH, Integer.parseInt(label.substring(5, 7)) - 1);
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(label.substring(8, label.length())));
			}
			catch (Exception e)
			{
				// fail silently
			}

			try
			{
				// The getTime/setTime round trip is the validity test: an exception from it shows
				// invalidDateText with okText and rejects the date.
				calendar.setTime(calendar.getTime());
			}
			catch (Exception e)
			{
				DialogCanvas.dialog.showMessage(invalidDateText, okText, "", 4);
				return false;
			}
		}
		return true;

	}

	/**
	 * Blink the cursor and commit pending input after a pause.
	 * 
	 * @return the time of the next update
	 */
	public final long nextWakeTime()
	{
		// Visible for the last 650 ms of each wall-clock second, and hidden while input is
		// pending.
		if (System.currentTimeMillis() % 1000 > 350 && !pendingInput)
		{
			cursorVisible = true;
		}
		else
		{
			cursorVisible = false;
		}
		if (DialogCanvas.dialog == screen)
		{
			// Only while this editor's screen is the dialog are pending characters committed, 750
			// ms after lastEditTime unless the dialog is paused or taking input; the caret then
			// moves past one character.
			if (!DialogCanvas.paused && !DialogCanvas.inputActive && pendingInput && System.currentTimeMillis() - lastEditTime > 750)
			{
				pendingInput = false;
				label = label.substring(0, caretPos) + pendingChars
						+ (caretPos < label.length() ? label.substring(caretPos, label.length()) : "");
				pendingChars = "";
				caretPos++;
			}

			refreshDisplay();
		}
		// Wakes every 200 ms until commitPending removes the task.
		return System.currentTimeMillis() + 200L;
	}

	/**
	 * Update this widget on the screen and repaint.
	 */
	public final void refreshDisplay()
	{
		screen.showMenu(zOrder, computeHeight());
		GekkoMIDlet.repaintCurrent();
	}

	public static TextBox createTextBox(String title, String text, int maxSize, int mode, String okTitle, int okType,
			String altTitle, int altType, CommandListener listener)
	{
		TextBox returnable = new TextBox(title, text, maxSize, mode);
		// The altTitle command is added first and okTitle second, both with priority 1.
		Command cancel = new Command(altTitle, altType, 1);
		Command ok = new Command(okTitle, okType, 1);
		returnable.addCommand(cancel);
		returnable.addCommand(ok);
		returnable.setCommandListener(listener);
		returnable.setMaxSize(maxSize);
		return returnable;
	}

	public void commandAction(Command command, Displayable d)
	{
		// Only a Command.OK command copies the text back; from show() that is the one titled
		// okLabel. Every command returns to the current screen.
		if (command.getCommandType() == Command.OK)
		{
			label = box.getString();
			caretPos = label.length();
		}
		Display.getDisplay(AppHolder.midlet).setCurrent(GekkoMIDlet.getCurrentScreen());
		AppHolder.midlet.updateCurrentScreen();
		screen.onResume();
	}

	public void resetState()
	{
		super.resetState();
		// Restores the native box settings that callers may have changed.
		mode = defaultMode;
		initialText = defaultInitialText;
		okLabel = defaultOkLabel;
		backLabel = defaultBackLabel;
		maxLength = defaultMaxLength;
	}
}
