/*
 * Shares one static GekkoMIDlet among all panels and tracks each panel's lifecycle as an int. The
 * state is 1 after construction or onDestroy, 2 after onStart or onMessage, 3 after onShow or
 * onResume, and 4 after onPause, which isPaused tests. Soft commands live in menus, indexed by
 * menuIndex. setCommands installs them, and getMenuCommands and updateCommandWidth read the
 * selected row.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for content panels: holds the panel names, texts, soft commands
 * and the panel's lifecycle state.
 */
public abstract class AppHolder {
  public String[] names;
  public String[] ids;
  public Object[] data;
  public int commandWidth;
  public String title;
  public String subtitle;
  public String footer;
  public String caption;
  public String prompt;
  public String emptyText;
  public String errorText;
  public boolean leftEnabled;
  public boolean rightEnabled;
  public boolean centerEnabled;
  public boolean needsRefresh;
  /** Soft key labels: left and right, and the pair shown while the soft menu is open. */
  public String leftLabel = "";
  public String rightLabel = "";
  public String menuLeftLabel = "";
  public String menuRightLabel = "";
  /** Left label while the on-screen keyboard is up; null means Constants.okLabel. */
  public String inputLabel;
  public boolean hasHeader = true;
  public boolean hasSoftKeys = true;
  public boolean redrawOnInput = true;
  public boolean fullScreen;
  /** Where the canvas last drew this panel's content area. */
  public int headerHeight;
  public int footerY;
  /**
   * attach and every constructor that takes a midlet overwrite this, so the last one run decides it
   * for all panels; showMessage needs it set.
   */
  public static GekkoMIDlet midlet;
  public int scrollPos;
  public int focusIndex;
  public AppHolder parent;
  private int state;
  private SoftCommand[][] menus;
  private int menuIndex;

  public AppHolder() {
    names = null;
    data = null;
    subtitle = "";
    footer = "";
    caption = "";
    prompt = "";
    emptyText = "";
    errorText = "";
    leftEnabled = true;
    rightEnabled = true;
    centerEnabled = true;
    needsRefresh = false;
    scrollPos = 0;
    focusIndex = 0;
    parent = null;
    state = 1;
  }
  public void attach(GekkoMIDlet midlet, int mode) {
    AppHolder.midlet = midlet;
    needsRefresh = false;
  }

  public AppHolder(GekkoMIDlet midlet) {
    names = null;
    data = null;
    subtitle = "";
    footer = "";
    caption = "";
    prompt = "";
    emptyText = "";
    errorText = "";
    leftEnabled = true;
    rightEnabled = true;
    centerEnabled = true;
    needsRefresh = false;
    scrollPos = 0;
    focusIndex = 0;
    parent = null;
    state = 1;
    AppHolder.midlet = midlet;
  }

  public AppHolder(GekkoMIDlet midlet, int mode){
    // Runs the no-argument defaults first, then sets the shared midlet.
    this();
    AppHolder.midlet = midlet;
    needsRefresh = false;
  }

  public final void setNames(String[] panelNames, String[] panelIds) {
    // A second call only warns and still replaces both arrays; unequal lengths throw before
    // anything changes.
    if (this.names != null) {
      System.err.println(new StringBuffer("Warning: don't initialize twice - ContentPanel.setPanelNames: ").append(panelNames[0]).toString());
    }

    if (panelNames.length != panelIds.length) {
      throw new IllegalArgumentException("There must be exactly one panel name per panel id");
    }

    this.ids = panelIds;
    this.names = panelNames;
  }
  public void onLoad() {
  }
  public void onHide() {
  }
  public final void showMessage(String text, String leftChoice, String rightChoice, int showParam) {
    showMessage(text, leftChoice, rightChoice, null, null);
  }
  public final void showMessage(String text, String leftChoice, String rightChoice) {
    showMessage(text, leftChoice, rightChoice, null, null);
  }

  public static void showMessage(String text, String leftChoice, String rightChoice, EpisodeGuideScreen resultHandler, Object tag) {
    // The message panel gets its arguments in this fixed order: text, left choice, right choice,
    // result handler, tag.
    midlet.gameEngine.replacePanel("gekkoMessagePanel", new Object[] {text, leftChoice, rightChoice, resultHandler, tag});
  }

  public final void updateCommandWidth() {
    this.commandWidth = 0;

    // Reads the row selected by menuIndex, so setCommands must have run first. Labels 30 and 42
    // wide give 52.
    for (int i = 0; i < this.menus[menuIndex].length; ++i) {
      TextTruncator metrics;
      if ((metrics = ComponentContainer.defaultLayout.getMetrics(false)).measureText(this.menus[menuIndex][i].getLabel()) > this.commandWidth) {
	this.commandWidth = metrics.measureText(this.menus[menuIndex][i].getLabel());
      }
    }

    this.commandWidth += 10;
  }
  public final void setCommands(SoftCommand[] commands) {
    if (GekkoMIDlet.getCurrentScreen() != null) {
      GekkoMIDlet.getCurrentScreen().clearCommands();
    }

    if (commands != null) {
      // A null array keeps the previous menus. A new one becomes a single row, so menuIndex 0 is
      // the only valid index, which resetCommandIndex restores.
      this.menus = new SoftCommand[][]{commands};
    }

    this.needsRefresh = this.menus != null;

    // Only the panel currently shown as the dialog pushes its commands to the screen at once;
    // others just set needsRefresh.
    if (DialogCanvas.dialog == this) {
      GekkoMIDlet.getCurrentScreen().refreshCommands();
    }
  }
  public final void resetCommandIndex() {
    menuIndex = 0;
  }
  public final SoftCommand[] getMenuCommands() {
    return menus[menuIndex];
  }

  public void paint(Graphics g, int x, int y, Viewport viewport){}
  public void onKeyDown(int keyCode, int type) {
    // By default any key down marks the panel paused (state 4).
    onPause();
  }
  public void onKeyUp(int keyCode, int type){}
  public void onKeyRepeat(int keyCode, int type){}
  public String localize(String text) {
    return text;
  }
  public void onResize(){}
  public void onKey(int keyCode, int type){}
  public void onPointerPressed(int x, int y){}
  public void onPointerDrag(int x, int y){}
  public void onInputFinished(){}
  public final void markDirty() {
    GekkoMIDlet.getCurrentScreen().setViewport(0, headerHeight, GekkoMIDlet.getScreenWidth(), footerY - headerHeight);
  }
  public final void closeMenu() {
    DialogCanvas.menuOpen = false;
  }

  public static Object createState() {
    return null;
  }
  public Object saveState() {
    return null;
  }
  public void onMessage(String panelName, Object savedState, Object data) {
    title = panelName;
    state = 2;
  }
  public void onShow() {
    state = 3;
  }
  public void onPause() {
    state = 4;
  }
  public void onResume() {
    state = 3;
  }
  public final void onStart() {
    state = 2;
  }
  public void onDestroy() {
    state = 1;
  }
  public final boolean isPaused() {
    if (state == 4) return true;
    return false;
  }
}
