/*
 * Controls which registered AppHolder panel is on screen and keeps a back-navigation history of
 * {name, state, data} entries for each stack slot. A show request looks the panel up by name,
 * saves the outgoing panel's state into its history entry and hands over to showPanelNow.
 * showPanelNow pushes the new entry and runs the lifecycle calls while synchronized on the current
 * screen. replacePanel and popPanel manage a child dialog layered over a parent without using the
 * history, and dispatch maps command strings to quit, back, platform requests or panel names.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.util.Stack;

import javax.microedition.io.ConnectionNotFoundException;

public final class PanelNavigator {

	/**
	 * One history Stack per slot, selected by stackIndex; each entry is the same Object[] array
	 * that is stored in the shown panel's data field.
	 */
	private Stack[]      stacks;
	private int          stackIndex = 0;
	private AppHolder[]  panels = null;
	private GekkoMIDlet  midlet;
	private Checkable    guard;
	/**
	 * Per slot, true when the top stack entry belongs to the panel on screen, so goBack pops that
	 * entry before showing the one beneath it.
	 */
	private boolean[]    stackActive;
	private int          depth = 0;
	private String       currentName = "";
	private Object       currentData = null;
	private boolean      pending;
	private TimeTracker  notifier;
	private Object[]     queue = new Object[5];
	private int          queueTail = 0;
	private int          queueHead = 0;

	public PanelNavigator(final GekkoMIDlet midlet) {
		this.stackIndex = 0;
		this.midlet = midlet;
		this.reset(1, "", null);
		this.notifier = new TimeTracker();
	}

	private void reset(final int arity, final String panel, final Object data) {
		this.stacks = new Stack[arity];
		this.stackActive = new boolean[arity];
		for (int i = 0; i < arity; ++i) {
			this.stacks[i] = new Stack();
			this.stackActive[i] = false;
		}
		this.currentName = panel;
		this.currentData = data;
	}

	/**
	 * Grows the array by one copy per call; duplicate ids are only logged to stderr and the panel
	 * is still added.
	 */
	public final void addPanel(final AppHolder panel) {
		if (this.panels != null) {
			AppHolder[] newPanels = new AppHolder[this.panels.length + 1];
			System.arraycopy(this.panels, 0, newPanels, 0, this.panels.length);
			this.panels = newPanels;
		}
		else {
			this.panels = new AppHolder[1];
		}
		this.panels[this.panels.length - 1] = panel;

		// SANITY AND LOGGING
		for (int i=0; i < this.panels.length; i++) {
			for (int j=0; j < this.panels[i].ids.length; j++) {
				for (int k=0; k < panel.ids.length; k++) {
					if ((panel != this.panels[i]) && panel.ids[k].equals(this.panels[i].ids[j])) {
						System.err.println("Found duplicate panel id: " + panel.ids[k] + " for panel " + panel.names[k]);
					}
				}
			}
		}
	}

	public final void show(final String panelName) {
		this.show(panelName, null);
	}
	public final void show(final String panelName, final Object data) {
		this.showPanel(panelName, data, true);
	}

	private void showPanel(final String panelName, final Object data, boolean saveToStack) {
		final AppHolder panel = this.findPanel(panelName);
		Object obj = AppHolder.createState();
		// Saves the outgoing panel's state into its stack entry before the new entry is pushed.
		refreshCurrent();
		showPanelNow(panelName, obj, data, saveToStack, panel);
	}
	private void showPanel(final String panelName, final Object stateObj, final Object data, boolean saveToStack) {
		showPanelNow(panelName, stateObj, data, saveToStack, this.findPanel(panelName));
	}
	/**
	 * Swaps the child dialog shown on top of a parent and leaves the history stacks untouched. If
	 * the current dialog already has a parent, that child is paused, hidden and destroyed, and the
	 * new panel takes the same parent. Otherwise the current dialog itself becomes the parent and
	 * is only paused.
	 */
	public final void replacePanel(String panel, Object data) {
		GekkoMIDlet.getCurrentScreen().ensureGraphics();
		synchronized (GekkoMIDlet.getCurrentScreen()) {
			AppHolder parent = DialogCanvas.dialog;
			AppHolder newdialog = null;
			if (DialogCanvas.dialog.parent != null) {
				parent = DialogCanvas.dialog.parent;
				DialogCanvas.dialog.onPause();
				DialogCanvas.dialog.onHide();
				DialogCanvas.dialog.onDestroy();
			}
			newdialog = findPanel(panel);
			newdialog.parent = parent;
			newdialog.parent.onPause();
			newdialog.onMessage(panel, null, data);
			GekkoMIDlet.getCurrentScreen().showDialog(newdialog);
			newdialog.onLoad();
			newdialog.onShow();
			DialogCanvas.enableInput();
		}
		this.midlet.updateCurrentScreen();
	}
	public final void closeIf(String panel) {
		if(panel.equals(DialogCanvas.dialog.title)) {
			popPanel();
		}
	}
	/**
	 * Returns to the parent of a child dialog, and does nothing when the current dialog has no
	 * parent.
	 */
	public static void popPanel() {
		if(DialogCanvas.dialog.parent == null) {
			return;
		}
		GekkoMIDlet.getCurrentScreen().ensureGraphics();
		synchronized(GekkoMIDlet.getCurrentScreen()) {
			DialogCanvas.dialog.onPause();
			DialogCanvas.dialog.onHide();
			AppHolder poppingDialog = DialogCanvas.dialog;
			GekkoMIDlet.getCurrentScreen().showDialog(DialogCanvas.dialog.parent);
			DialogCanvas.dialog.onShow();
			DialogCanvas.enableInput();
			DialogCanvas.dialog.parent = null;
			poppingDialog.onDestroy();
		}
	}

	/**
	 * The old dialog is paused and input disabled before the new panel gets onMessage. The old
	 * dialog and its parent are hidden and destroyed only after that, just before the new panel is
	 * shown and loaded and input is re-enabled. While pending is set, every request is queued
	 * instead.
	 */
	private void showPanelNow(final String panelName, final Object stateObj, final Object data, boolean saveToStack, final AppHolder panel) {
		if (this.pending) {
			this.enqueue(panelName, stateObj, data, saveToStack, panel);
			return;
		}
		GekkoMIDlet.getCurrentScreen().ensureGraphics();
		synchronized (GekkoMIDlet.getCurrentScreen()) {
			if (DialogCanvas.dialog != null) {
				DialogCanvas.dialog.data = null;
				DialogCanvas.dialog.onPause();
				DialogCanvas.disableInput();
				if(DialogCanvas.dialog.parent != null)
					DialogCanvas.dialog.parent.onPause();
			}
			// The same array is pushed onto the stack, so refreshCurrent can later update the
			// stack entry through dialog.data[1].
			panel.data = new Object[]{panelName, stateObj, data};
			this.depth++;
			if (saveToStack) {
				this.stacks[this.stackIndex].addElement(panel.data);
			}
			panel.onMessage(panelName, stateObj, data);
			// With a guard present, the new panel has received its message but is not shown, and
			// pending makes later requests queue.
			if (this.guard != null) {
				pending = true;
			} else {
				if(DialogCanvas.dialog != null) {
					DialogCanvas.dialog.onHide();
					DialogCanvas.dialog.onDestroy();
					if(DialogCanvas.dialog.parent != null) {
						DialogCanvas.dialog.parent.onHide();
						DialogCanvas.dialog.parent.onDestroy();
					}
				}
				GekkoMIDlet.getCurrentScreen().showDialog(panel);
				panel.onLoad();
				panel.onShow();
				DialogCanvas.enableInput();
				this.midlet.updateCurrentScreen();
			}
			this.notifier.recordEntry(panel, panelName);
		}
		this.stackActive[this.stackIndex] = saveToStack;
		System.gc();
	}

	private void enqueue(String panelName, Object stateObj, Object data, boolean saveToStack, AppHolder panel) {
		// With five slots, the sixth request reuses slot 0; tail meeting head is only reported on
		// stdout.
		this.queue[this.queueTail] = new Object[] { panelName, stateObj, data, new Boolean(saveToStack), panel };
		this.queueTail = (this.queueTail + 1) % this.queue.length;
		if (this.queueTail == this.queueHead) {
			System.out.println("Overrun in display queue!");
		}
	}

	private void refreshCurrent() {
		if (!this.stacks[this.stackIndex].isEmpty() && (DialogCanvas.dialog != null) && (DialogCanvas.dialog.data != null)) {
			DialogCanvas.dialog.data[1] = DialogCanvas.dialog.saveState();
		}
	}

	/**
	 * A negative size drops that many entries from the top (5 entries with -2 leaves 3) and must
	 * not exceed the stack size. A non-negative size only shrinks the stack, never grows it, and
	 * -1 on an empty stack does nothing.
	 */
	public final void truncateStack(final int size) {
		if (this.stacks[this.stackIndex].size() == 0 && size == -1) {
			return;
		}
		if (size < 0) {
			this.stacks[this.stackIndex].setSize(this.stacks[this.stackIndex].size() + size);
		} else if (size < this.stacks[this.stackIndex].size()) {
			this.stacks[this.stackIndex].setSize(size);
		}
		this.stacks[this.stackIndex].trimToSize();
	}

	/**
	 * The first panel whose names array contains the name wins. On a miss, every registered name
	 * is printed with the id at the same index, and null is returned.
	 */
	public final AppHolder findPanel(final String name) {
		for (int i = 0; i < this.panels.length; ++i) {
			if (this.panels[i] == null || this.panels[i].names == null) {
				continue;
			}
			int j = 0;
			do {
				if (j >= this.panels[i].names.length) {
					break;
				}
				if (name.equals(this.panels[i].names[j])) {
					return this.panels[i];
				}
				++j;
			} while (true);
		}
		System.err.println("Unable to find panel: " + name);
		System.err.println("Registered panels:");
		for (int i = 0; i < this.panels.length; ++i) {
			if (this.panels[i] == null || this.panels[i].names == null) {
				continue;
			}
			for (int j = 0; j < this.panels[i].names.length; j++) {
				System.err.println(this.panels[i].names[j] + " (" + this.panels[i].ids[j] + ")");
			}
		}
		return null;
	}

	public final boolean goBack() {
		// Goes back when there is an entry beneath the current one, or when the single entry is
		// not the panel on screen. Otherwise slot 0 asks the midlet to quit, and any other slot is
		// cleared and its currentName panel is shown again.
		if (this.stacks[this.stackIndex].size() > 1 || (this.stacks[this.stackIndex].size() == 1 && !this.stackActive[this.stackIndex])) {
			this.showPrevious();
			return true;
		}
		if (this.stackIndex == 0) {
			this.midlet.requestDestroy();
			return false;
		}
		this.clearStack();
		this.show(this.currentName, this.currentData);
		return false;
	}

	private void showPrevious() {
		if (this.stackActive[this.stackIndex]) {
			this.stacks[this.stackIndex].pop();
		}
		final Object[] pa = (Object[])this.stacks[this.stackIndex].peek();
		this.showPanel((String)pa[0], pa[1], pa[2], false);
		// Replaces the fresh array made by showPanelNow with the stack entry itself, so later
		// state saves go into the history.
		DialogCanvas.dialog.data = (Object[])this.stacks[this.stackIndex].peek();
		this.stackActive[this.stackIndex] = true;
	}

	public final void clearStack() {
		this.stacks[this.stackIndex].removeAllElements();
		this.stacks[this.stackIndex] = null;
		this.stacks[this.stackIndex] = new Stack();
	}

	public final void dispatch(final String cmd) {
		this.handleCommand(cmd, null);
	}

	private void handleCommand(final String command, final Object data) {
		// If checkFeature returns true, the command goes no further, even quitnow or back;
		// unrecognised commands are taken as panel names.
		if (this.midlet.checkFeature(command)) {
			return;
		}
		if (command.equals("quitnow")) {
			AppHolder.midlet.requestDestroy();
			return;
		}
		if (command.equals("back")) {
			this.goBack();
			return;
		}
		if (command.equals("request")) {
			try {
				AppHolder.midlet.platformRequest((String)data);
				return;
			}
			catch (ConnectionNotFoundException e) {
				e.printStackTrace();
				return;
			}
		}
		this.show(command, data);
	}

	public final boolean isSwitchAllowed() {
		if (this.guard != null) {
			return this.guard.isEnabled();
		}
		return true;
	}

}
