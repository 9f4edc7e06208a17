/*
 * Shows a label with an optional trailing image and can edit the label in a native TextBox.
 * computeHeight yields the row height, getRowWidth the row width, and paintContent draws with both.
 * commandAction copies edited text back on OK and returns to the current screen.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class GprsScreen extends Widget implements CommandListener {
	public int maxLines = 4;

  public boolean allowEdit;

	public boolean isEditing;

	/**
	 * Field initializers run before the constructor body, so nativeInput and editable start from
	 * the default false of isEditing and allowEdit. resetState copies both again.
	 */
	private boolean nativeInput = isEditing;

	private boolean editable = allowEdit;

	private TiledImage defaultTrailer = null;

	private TiledImage trailer = defaultTrailer;

	private int constraints;

	private String okLabel;

	private String saveLabel;

	private int minHeight = 0;

	private TextBox textBox;
  private String title;
  private int maxSize;
	public int defaultWidth;
	public int preferredWidth;

	public GprsScreen() {
		allowEdit = false;
		defaultWidth = -1;
		preferredWidth = defaultWidth;
		title = "";
		maxSize = 160;
		resetState();
	}

	public final void resetState() {
		super.resetState();
		editable = allowEdit;
		nativeInput = isEditing;
		trailer = defaultTrailer;
		preferredWidth = defaultWidth;
    okLabel = Constants.backLabel;
    saveLabel = Constants.okLabel;
	}

	public final int computeHeight() {
		int height;
		if (trailer == null) {
			// The result is a height: the label is wrapped to the row width less marginTop and
			// marginRight, then marginLeft and padding are added, with minHeight as the floor.
			height = TextCache.measureText(super.label, this.getRowWidth() - super.marginTop - super.marginRight, getActiveStyle());
			height = Math.max(minHeight, height + super.marginLeft + super.padding);
		} else {
			height = TextCache.measureText(super.label, this.getRowWidth() - super.marginTop - super.marginRight - trailer.getWidth(), getActiveStyle());
			// The taller of text and trailer wins: text 30 and trailer 40 with marginLeft 2 and
			// padding 3 give 45.
			int trailerDim = Math.max(height, trailer.getHeight());
			height = Math.max(minHeight, trailerDim + super.marginLeft + super.padding);
		}

		return height;
	}

	public final int getRowWidth() {
		// Screen width less x and y. With 240, 10 and 10, a preferredWidth of 200 is used and one
		// of 300 falls back to 220.
		int containerWidth = super.screen.getVisibleWidth() - super.x - super.y;
		if (preferredWidth > -1 && preferredWidth <= containerWidth) {
			return preferredWidth;
		}

		return containerWidth;
	}

  public final void paintContent(Graphics g, int parentClip, int parentY, int offset)
  {
    super.selection = (super.zOrder + parentY + super.padding - parentClip);
    paint(g, super.x, super.selection - super.padding, getRowWidth(), computeHeight());

    if (trailer != null) {
      // The trailer's bottom-right corner sits at the row's right margin and bottom.
      trailer.draw(g, super.x + getRowWidth() - super.marginRight, super.selection + computeHeight(), Graphics.BOTTOM | Graphics.RIGHT);
      TextCache.drawText(g, super.label, super.marginTop + super.x, super.selection, getRowWidth() - trailer.getWidth() - super.marginRight, 0, getActiveStyle(), super.pressed);
    } else {
			TextCache.drawText(g, super.label, super.marginTop + super.x, super.selection, getRowWidth() - super.marginTop - super.marginRight, 0, getActiveStyle(), super.pressed);
		}
	}

	public final boolean isActionable() {
		return (super.focusable || editable) && super.visible;
	}

	public final void onKeyEvent(int keyCode, int type) {
		// Up and down, and every key while nativeInput is false, get the usual widget
		// handling.
		if (!nativeInput || type == Canvas.UP || type == Canvas.DOWN) {
			super.onKeyEvent(keyCode, type);
			return;
		}

		// The first command, labelled okLabel (which resetState sets to Constants.backLabel), is
		// BACK (2); the second, labelled saveLabel, is OK (4).
		textBox = createTextBox(title, super.label, maxSize, constraints, okLabel, Command.BACK, saveLabel, Command.OK, this);
		Display.getDisplay(AppHolder.midlet).setCurrent(textBox);
	}

	private static TextBox createTextBox(String title, String initialValue, int maxSize, int constraints, String selectLabel, int selectCommandType, String backLabel, int backCommandType, CommandListener listener) {
		// The MIDP TextBox constructor throws if the label is longer than maxSize, which is 160 by
		// default.
		TextBox textBox = new TextBox(title, initialValue, maxSize, constraints);
		Command select = new Command(selectLabel, selectCommandType, 1);
		Command back = new Command(backLabel, backCommandType, 1);
		textBox.addCommand(back);
		textBox.addCommand(select);
		textBox.setCommandListener(listener);
		textBox.setMaxSize(maxSize);
		return textBox;
	}

	public void commandAction(Command command, Displayable displayable) {
		// Only OK stores the edited text; any command returns to the current screen.
		if (command.getCommandType() == Command.OK) {
			super.label = this.textBox.getString();
		}

    Display.getDisplay(AppHolder.midlet).setCurrent(GekkoMIDlet.getCurrentScreen());
		AppHolder.midlet.updateCurrentScreen();
	}
}
