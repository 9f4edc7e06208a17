/*
 * Base MIDlet that sets up the display, a shared current screen and themes, and then starts a
 * worker thread that drives the rest of startup. startApp calls initialize the first time.
 * initialize starts a thread in runGame, which polls `lock` until onLoaded has sized the layout
 * and set `ready`. The thread then records the platform name, picks a device profile, builds the
 * PanelNavigator, updates session statistics and calls the subclass hooks initGame and onUpdate.
 * Screen geometry, themes and platform flags live in static fields that the painting helpers and
 * mapKeyCode read.
 */
package com.veltenia.midlet;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ScreenPainter;
import unnamed.TextTruncator;
import unnamed.Metrics;
import unnamed.AppHolder;
import unnamed.SystemFontCache;
import unnamed.DialogCanvas;
import unnamed.ComponentContainer;
import unnamed.PlatformWorkarounds;
import unnamed.MessageScreen;
import unnamed.PanelNavigator;

/**
 * Subclasses supply initGame, which runs once on the worker thread, and onUpdate, which receives
 * control after it.
 */
public abstract class GekkoMIDlet extends MIDlet {
/**
 * Returns false for every name unless a subclass overrides it.
 */
public boolean checkFeature(String s)
{
    return false;
}
/**
 * Unlike repaintCurrent, this dereferences the current screen without a null check, so call it
 * only after initialize has set one.
 */
public final void updateCurrentScreen()
{
    getCurrentScreen().resetViewport();
    repaintCurrent();
}
/**
 * Does nothing while no screen has been set, so it can be called before initialize.
 */
public static void repaintCurrent()
{
    if(getCurrentScreen() == null)
    {
        return;
    } else
    {
        getCurrentScreen().requestRedraw();
        return;
    }
}
public void paintContent(Graphics g)
{
}
/**
 * stopY is passed to fillRect as a height, not an end coordinate, so the strip spans y to y+stopY.
 */
public void paintBackground(Graphics g, int y, int stopY)
{
    g.setColor(ComponentContainer.defaultLayout.getFillColor(false));
    g.fillRect(0, y, getScreenWidth(), stopY);
}
/**
 * Fills a soft-key-wide strip at the right edge. For example, with width 240 and softKeySize 6 it
 * fills x=234, width 6; under touch the width doubles to 12 and x becomes 228.
 */
public static void paintAccent(Graphics g, int y, int stopY)
{
    g.setColor(secondaryColor);
    g.fillRect(getScreenWidth() - getSoftKeySize(), y, getSoftKeySize(), stopY);
}
public static void paintHighlight(Graphics g, int y, int stopY)
{
    g.setColor(primaryColor);
    g.fillRect(getScreenWidth() - getSoftKeySize(), y, getSoftKeySize(), stopY);
}
public static boolean isExitPending()
{
    return exitPending;
}
public static boolean isDebugMode()
{
    return false;
}
public static void setExitPending(boolean b)
{
    exitPending = b;
}
/**
 * The header height is the theme's text height, enlarged while DialogCanvas is paused. Modes 1 and
 * 4 use the taller of text and image. Mode 2 stacks them with `margin` between. For example, with
 * text 20, image 16 and margin 3, mode 1 gives 20 and mode 2 gives 39. The height is returned so
 * callers can lay out content below it.
 */
public int paintHeader(Graphics g, AppHolder panel)
{
    TextTruncator v = headerTheme.getMetrics(false);
    int columnHeight = v.height;
     if (DialogCanvas.paused)
    {
      if (DialogCanvas.menuMode == 1 || DialogCanvas.menuMode == 4)
      {
        columnHeight = DialogCanvas.image.getHeight() > columnHeight ? DialogCanvas.image.getHeight() : columnHeight;
      }
      else if (DialogCanvas.menuMode == 2)
      {
        columnHeight = columnHeight + DialogCanvas.image.getHeight() + margin;
      }
    }
    g.setColor(headerTheme.getFillColor(true));
    g.fillRect(0, 0, getScreenWidth(), columnHeight);
    // Modes 1 and 4 draw the image only when title plus image fit within width minus 5. Otherwise
    // they fall to the plain truncated title but keep the enlarged height computed above.
    if ((DialogCanvas.paused) && (DialogCanvas.menuMode == 1) && (v.measureText(panel.title) + DialogCanvas.image.getWidth() < getScreenWidth() - 5))
    {
      // The title is centred in the space left of the right-aligned image; mode 4 mirrors this
      // with the image on the left.
      v.drawText(g, panel.title, (getScreenWidth() - DialogCanvas.image.getWidth()) / 2, 0, Graphics.TOP | Graphics.HCENTER);
      g.drawImage(DialogCanvas.image, getScreenWidth(), 0, Graphics.TOP | Graphics.RIGHT);
    }
    else if ((DialogCanvas.paused) && (DialogCanvas.menuMode == 2))
    {
      g.drawImage(DialogCanvas.image, getScreenWidth() / 2, margin, Graphics.TOP | Graphics.HCENTER);
      v.drawText(g, panel.title, getScreenWidth() / 2, 0 + DialogCanvas.image.getHeight() + margin, Graphics.TOP | Graphics.HCENTER);
    }
    else if ((DialogCanvas.paused) && (DialogCanvas.menuMode == 4) && (v.measureText(panel.title) + DialogCanvas.image.getWidth() < getScreenWidth() - 5))
    {
      v.drawText(g, panel.title, (getScreenWidth() + DialogCanvas.image.getWidth()) / 2, 0, Graphics.TOP | Graphics.HCENTER);
      g.drawImage(DialogCanvas.image, 0, columnHeight / 2, Graphics.VCENTER | Graphics.LEFT);
    }
    else
    {
      // Fallback path: the title is cut to the full screen width with ".." and centred.
      v.drawText(g, v.truncateText(panel.title, getScreenWidth(), ".."), getScreenWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }
    return columnHeight;
}
public static void setPlatformName(String b)
{
    platformName = b;
}
public static void setBarHeight(int b)
{
    barHeight = b;
}
public static void setSoftKeySize(int soft)
{
    softKeySize = soft;
}
public static void setSideMargin(int sideMargin)
{
    GekkoMIDlet.sideMargin = sideMargin;
}
/**
 * In compact mode nothing is drawn and 0 is returned, so callers reserve no footer space.
 * Otherwise both labels sit 4 pixels in from their edges on a bar one text-line high.
 */
public int paintFooter(Graphics g, String left, String right)
{
    if(isCompactActive())
    return 0;
    g.setColor(footerTheme.getFillColor(true));
    TextTruncator mr = footerTheme.getMetrics(false);
    int columnHeight = mr.height;
    g.fillRect(0, getScreenHeight() - columnHeight, getScreenWidth(), columnHeight);
    String[] a = fitLabels(left, right, mr);
    mr.drawText(g, a[0], 4, getScreenHeight() - columnHeight, Graphics.TOP | Graphics.LEFT);
    mr.drawText(g, a[1], getScreenWidth() - 4, getScreenHeight() - columnHeight, Graphics.TOP | Graphics.RIGHT);

    return columnHeight;
}
public final int paintLabels(Graphics g, AppHolder panel, String left, String right)
{
    return paintFooter(g, left, right);
}
/**
 * Compact mode is ignored whenever touch input is in use.
 */
public static boolean isCompactActive()
{
    return (compact) && (!isTouchUsed());
}
/**
 * Matches substrings of the upper-cased platform name, and only the first matching branch runs.
 * For the first model, a wide screen selects profile 3 with full screen and a tall one selects
 * profile 0. When nothing matches, deviceProfile keeps its previous value.
 */
public static void detectDevice()
{
    if (getPlatformName().toUpperCase().indexOf("NOKIAE90") > -1)
    {
      if (getScreenWidth() > getScreenHeight())
      {
        deviceProfile = 3;
        setFullScreen(true);
      }
      else
      {
        deviceProfile = 0;
      }
    }
    else if (getPlatformName().toUpperCase().indexOf("NOKIA9300") > -1)
    {
      deviceProfile = 4;
    }
    else if ((getPlatformName().toUpperCase().indexOf("NOKIAE71") > -1) || (getPlatformName().toUpperCase().indexOf("NOKIAE61") > -1))
    {
      deviceProfile = 5;
      setFullScreen(true);
    }
    else if (getPlatformName().toUpperCase().indexOf("RIM WIRELESS") > -1)
    {
      setCompact(true);
    }
    else if (getPlatformName().toUpperCase().indexOf("MICROEMULATOR") > -1)
    {
      deviceProfile = 6;
      emulated = true;
    }
}
public static void launch(GekkoMIDlet g)
{
    g.runGame();
}
/**
 * Waits with a one-second timeout, so `ready` is rechecked each second even if a notify from
 * onLoaded arrives before the wait starts.
 */
private void runGame()
{
    while ((!ready))
    {
      synchronized (lock)
      {
        try
        {
          lock.wait(1000L);
        }
        catch (InterruptedException localInterruptedException)
        {
        }
      }
    }
    try
    {
      // If the property is absent, getProperty returns null and toUpperCase throws, so the
      // fallback name is stored instead.
      setPlatformName(System.getProperty("microedition.platform").toUpperCase());
    }
    catch (Exception localException)
    {
      setPlatformName("SYSTEMEX");
    }
    // Must follow setPlatformName because detection reads it. The navigator must exist before
    // updateSessionStats, which adds a panel to it.
    detectDevice();
    gameEngine = new PanelNavigator(this);
    updateSessionStats();
    try
    {
      // Any Exception or Error while restoring stored data is swallowed so startup continues.
      String data = readStoredData();
      if (data != null)
      {
          gameEngine.show(data);
      }
    }
    catch (Exception ex)
    {
    }
    catch (Error localError)
    {
    }
    try
    {
      // initGame runs before the navigator stack is cleared. The loop then waits on this MIDlet's
      // monitor in one-second steps until `run` is true. Any throwable from here is printed and
      // ends the thread.
      initGame();
      gameEngine.clearStack();
      while ((!run))
      {
        synchronized (this)
        {
          wait(1000L);
        }
      }
      onUpdate();
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }
}
/**
 * Keeps a running integer average of minutes between starts. For example, with sessionCount 3,
 * average 10 and 14 elapsed minutes, (30+14)/4 gives 11 and the count becomes 4. The value -1
 * means no earlier start. A negative elapsed time, which happens when the clock moves back, is not
 * counted.
 */
private void updateSessionStats()
{
    messagePanel = new MessageScreen(this, messageTheme);
    gameEngine.addPanel(messagePanel);
    if (lastStartMillis != -1L)
    {
      long timeSpent = System.currentTimeMillis() - lastStartMillis;
      long minutesSpent = timeSpent / 60000L;
      if (minutesSpent >= 0L)
      {
        averageSessionMinutes = (sessionCount * averageSessionMinutes + (int)minutesSpent) / (sessionCount + 1);
        sessionCount += 1;
      }
    }
    lastStartMillis = System.currentTimeMillis();
}
public static String readStoredData()
{
    return null;
}
public abstract void initGame();
public static void setFullScreen(boolean b)
{
    fullScreen = b;
}
public static void setScreenHeight(int height)
{
    screenHeight = height;
}
public static int getBarHeight()
{
    return barHeight;
}
public static int getScreenHeight()
{
    return screenHeight;
}
public static int getSideMargin()
{
    return sideMargin;
}
public static int getSoftKeySize()
{
    // Touch targets get double the soft-key size.
    if (isTouchUsed()) {
      return softKeySize * 2;
    }
    return softKeySize;
}
public static boolean isFullScreen()
{
    return fullScreen;
}
public static void setCompact(boolean c)
{
    compact = c;
}
public static int getScreenWidth()
{
    return screenWidth;
}
public static void setScreenWidth(int width)
{
    screenWidth = width;
}
public static String getPlatformName()
{
    return platformName;
}
public static DialogCanvas getCurrentScreen()
{
    return currentScreen;
}
public static void setCurrentScreen(DialogCanvas canvas)
{
    currentScreen = canvas;
}
public static void logDebug(String id, String message)
{
    // Prints only when the platform name contains one of two fixed markers. The match is
    // case-sensitive, so it depends on runGame having stored the name upper-cased. An empty id
    // drops the bracketed prefix.
    if ((getPlatformName().indexOf("SUNMICROSYSTEMS") > -1) || (getPlatformName().indexOf("SONYERICSSON") > -1))
    {
      if (id.length() > 0) {
          System.out.println("[" + id + "]: " + message);
      }
      else
      {
          System.out.println(message);
      }
    }
}
/**
 * Returns null on any failure, so callers must handle a missing image.
 */
public static Image loadImage(String path)
{
    Image image = null;
    try
    {
        image = Image.createImage(path);
    }
    catch (Throwable t)
    {
        logDebug("GekkoMIDlet.loadImage", "FAILED TO LOAD: " + path);
    }
    return image;
}
public static boolean isTouchUsed()
{
    return touchUsed;
}
/**
 * Before updateSessionStats creates the message panel, the theme is only stored and is passed to
 * the panel's constructor later.
 */
public final void setMessageTheme(Metrics theme)
{
    messageTheme = theme;
    if (messagePanel != null) {
      messagePanel.theme = theme;
    }
}
public static void requestExit()
{
    exitRequested = true;
}
/**
 * Each label gets half of the width left after the bar and side margins. For example, with width
 * 240 and both margins 12 the budget is 108, and if both labels exceed it each is cut to 108. If
 * only their sum exceeds 216, as with left 150 and right 80, remaining is 240-80=160 and the
 * over-budget left label is cut to 160-12=148. Labels that fit are returned unchanged.
 */
public static String[] fitLabels(String lLabel, String rLabel, TextTruncator mInfo)
{
    String[] resolved = new String[2];
    int leftWidth = mInfo.measureText(lLabel);
    int rightWidth = mInfo.measureText(rLabel);
    int budget = (getScreenWidth() - getBarHeight() - getSideMargin()) / 2;
    if ((leftWidth > budget) && (rightWidth > budget))
    {
        resolved[0] = mInfo.truncateText(lLabel, budget, "…");
        resolved[1] = mInfo.truncateText(rLabel, budget, "…");
        return resolved;
    }
    if (leftWidth + rightWidth > budget * 2)
    {
         int remaining = getScreenWidth() - Math.min(leftWidth, rightWidth);
         if (leftWidth > budget)
         {
            lLabel = mInfo.truncateText(lLabel, remaining - getBarHeight(), "…");
         }
         else
         {
             rLabel = mInfo.truncateText(rLabel, remaining - getSideMargin(), "…");
         }
    }
    resolved[0] = lLabel;
    resolved[1] = rLabel;
    return resolved;
}
public final void initialize()
{
    // `lock` must exist before the worker thread starts, because runGame synchronizes on it.
    lock = new Object();
    ScreenPainter.resetClip();
    display = Display.getDisplay(this);
    display.numColors();
    new Random(System.currentTimeMillis());
    systemFonts = new SystemFontCache();
    // The same new Metrics becomes the default layout and the footer, header and message themes,
    // so onLoaded's later styling reaches all of them.
    ComponentContainer.defaultLayout=new Metrics();
    Metrics footer = ComponentContainer.defaultLayout;
    footerTheme = footer;
    headerTheme = footer;
    setMessageTheme(ComponentContainer.defaultLayout);
    DialogCanvas screen = new DialogCanvas(this);
    setCurrentScreen(screen);
    display.setCurrent(getCurrentScreen());
    try
    {
      // Failures in platform-specific adjustments are ignored so startup proceeds.
      PlatformWorkarounds.applyPlatformWorkarounds(this, getCurrentScreen());
    }
    catch (Throwable t)
    {
    }
    (new Thread()
    {
        // Holds the enclosing MIDlet so run can hand it to launch.
        public final GekkoMIDlet midlet;
        {
            midlet=GekkoMIDlet.this;
        }
      public final void run()
      {
          GekkoMIDlet.launch(midlet);
      }
    }).start();
}
public final void quit()
{
    destroyApp(true);
}
public void pauseApp()
{
    // Once started, a pause only records activity on the screen; before the first successful
    // initialize, a pause quits the app.
    if (started)
    {
      try
      {
        DialogCanvas.markActivity();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    else
    {
        quit();
    }
}
public void requestDestroy()
{
    quit();
}
/**
 * The first call initializes and sets `started`, and later calls only resume. An Exception from
 * initialize is printed and leaves `started` false, so the next startApp initializes again. An
 * Error is printed and rethrown.
 */
public void startApp()
throws MIDletStateChangeException
{
    try
    {
      if (started)
      {
          resume();
      }
      else
      {
          initialize();
          started = true;
      }
    }
    catch (Error err)
    {
      err.printStackTrace();
      throw err;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
}
/**
 * Re-shows the current screen and forces a full repaint; repaint failures are ignored.
 */
private void resume()
{
    display.setCurrent(getCurrentScreen());
    try
    {
        getCurrentScreen().requireFullRepaint();
    }
    catch (Throwable localThrowable)
    {
    }
}
public final void suspendGame()
{
    gameEngine.goBack();
}
public void destroyApp(boolean us)
{
     // The unconditional flag is ignored; the MIDlet always reports itself destroyed.
     notifyDestroyed();
}
public abstract void onUpdate();
public final void onLoaded()
{
    // The early return makes the layout setup below run at most once.
    if(ready)
        return;
    
    // Styles the shared default layout, which initialize also assigned to the header, footer and
    // message themes.
    ComponentContainer.defaultLayout.setNormalSize(-65536, 1, -16777216, 0);
    ComponentContainer.defaultLayout.setFillColors(255, -1);
    ComponentContainer.defaultLayout.setBorderColors(-65536, -16777216);
    ComponentContainer.defaultLayout.setPosition(-16777216, 1, -16777216, 0);
    ComponentContainer.defaultLayout.style = -16777216;
    ComponentContainer.defaultLayout.setIconState(-1);
    ComponentContainer.defaultLayout.skin=systemFonts;
    // Sizes derive from screen width. At width 240, barHeight is 12, sideMargin is 12 and
    // softKeySize is 6.
    setBarHeight(getScreenWidth() / 20);
    setSideMargin(getBarHeight());
    setSoftKeySize(getSideMargin() / 2);
    // The font state is chosen from the screen size and also sets the dialog row height and the
    // layout state.
    int state = systemFonts.chooseHeight(getScreenWidth(), getScreenHeight());
    DialogCanvas.rowHeight = systemFonts.resolveHeight(state);
    ComponentContainer.defaultLayout.setState(state);
    // The onReady hook runs before `ready` is set, so the worker thread is still blocked while it
    // executes.
    onReady();
    if(!ready)
    ready = true;
    try
    {
      synchronized (lock)
      {
        // Wakes runGame's wait on `lock`.
        lock.notify();
      }
    }
    catch (Exception localException)
    {
    }
    catch (Error localError)
    {
    }
}
public void onReady()
{
}
/**
 * Turns a raw key code into the codes the app handles. A result of 0 means unresolved until the
 * last step. Soft-key codes -6 and -7 pass straight through on one platform family. For a second
 * family, a fixed table applies and unlisted codes pass through unchanged.
 */
public static int mapKeyCode(GameCanvas canvas, int keyCode)
{
    int code = 0;
    if ((keyCode == -6) || (keyCode == -7))
    {
      if (getPlatformName().toUpperCase().indexOf("SONY") >= 0)
      {

          return keyCode;
      }
    }
    if(getPlatformName().toUpperCase().indexOf("NOKIA") > -1 || (getPlatformName().toUpperCase().indexOf("PANASONIC")>-1&&getPlatformName().toUpperCase().indexOf("X70")>-1))
    {
        // If we got one of the Nokia's Std key-codes, use them:
            switch (keyCode)
            {
                case -1:
                        code = Canvas.UP;
                        break;
                case -2:
                        code = Canvas.DOWN;
                        break;
                case -3:
                        code = Canvas.LEFT;
                        break;
                case -4:
                        code = Canvas.RIGHT;
                        break;
                case -5:
                case 10:
                    code = GameCanvas.FIRE;
                    break;
                case -8:
                case 8:
                    setFullScreen(true);
                    code = -10101;
                    break;
                default:
                        code = keyCode;
            }

            // Refresh the device profile from the current orientation or model:
            if ((getPlatformName().toUpperCase().indexOf("NOKIAE90-1") > -1))
            {
                // The device profile is re-derived on every key press from the current screen
                // orientation, so it follows rotation.
                if(getCurrentScreen().getHeight()>getCurrentScreen().getWidth())
                deviceProfile = 0;
                else
                deviceProfile = 3;
            }
            else
            if (getPlatformName().toUpperCase().indexOf("NOKIAE71") > -1 || getPlatformName().toUpperCase().indexOf("NOKIAE61") > -1)
            {
                deviceProfile = 5;
                setFullScreen(true);
            }
    }else
    {
        // Names are inspected rather than codes. A name containing "SEL" gives 8, and a soft-key
        // name then overrides it: for example, "SOFT1" yields -6 and "SOFT2" yields -7.
        if ((canvas.getKeyName(keyCode).toUpperCase().indexOf("FIRE") >= 0) || (canvas.getKeyName(keyCode).toUpperCase().indexOf("SEL") >= 0))
        {
          code = 8;
        }
        if ((canvas.getKeyName(keyCode).toUpperCase().indexOf("SOFT") >= 0) || (canvas.getKeyName(keyCode).toUpperCase().indexOf("SELECTION") >= 0))
        {
          if ((canvas.getKeyName(keyCode).indexOf("1") >= 0) || (canvas.getKeyName(keyCode).toUpperCase().indexOf("LEFT") >= 0))
          {
            code = -6;
          }
          if ((canvas.getKeyName(keyCode).indexOf("2") >= 0) || (canvas.getKeyName(keyCode).indexOf("4") >= 0) || (canvas.getKeyName(keyCode).toUpperCase().indexOf("RIGHT") >= 0))
          {

            code = -7;
          }
        }
        else if (canvas.getKeyName(keyCode).toUpperCase().equals("SK2(LEFT)"))
        {
          code = -6;
        }
        else if (canvas.getKeyName(keyCode).toUpperCase().equals("SK1(RIGHT)"))
        {
          code = -7;
        }
        // The clear-key mapping applies only off the emulator and only if nothing matched earlier.
        if ((!emulated) && (code == 0) && ((canvas.getKeyName(keyCode).toUpperCase().indexOf("CLEAR") >= 0) || (canvas.getKeyName(keyCode).toUpperCase().equals("C"))))
        {
          setFullScreen(true);
          code = -10101;
        }
        // This brace-less if governs the whole else-if chain below, so none of those code checks
        // run on other platforms.
        if (getPlatformName().toUpperCase().indexOf("RIM WIRELESS") > -1)
          if (keyCode == 8)
          {
            setFullScreen(true);
            code = -10101;
          }
          else if (keyCode == 10)
          {
            code = 8;
          }
          else if ((keyCode == -8) || (keyCode == 8))
          {
            code = 8;
          }
          else if ((keyCode == 114) || (keyCode == 117) || (keyCode == 97) || (keyCode == 115) || (keyCode == 100))
          {
            code = 9;
          }
          else if ((keyCode == 102) || (keyCode == 101) || (keyCode == 120) || (keyCode == 69) || (keyCode == 103))
          {
            code = 9;
          }
          else if ((keyCode == 114) || (keyCode == 104) || (keyCode == 106) || (keyCode == 107) || (keyCode == 108))
          {
            code = 9;
          }
          else if ((keyCode == 99) || (keyCode == 98) || (keyCode == 110) || (keyCode == 109) || (keyCode == 32))
          {
            code = 9;
          }
          else if ((keyCode == 48) || (keyCode == 82) || (keyCode == 89) || (keyCode == 65) || (keyCode == 83))
          {
            code = 9;
          }
          else if ((keyCode == 68) || (keyCode == 70) || (keyCode == 71) || (keyCode == 72) || (keyCode == 74))
          {
            code = 9;
          }
          else if ((keyCode == 75) || (keyCode == 76) || (keyCode == 88) || (keyCode == 78) || (keyCode == 77))
          {
            code = 9;
          }
          else if ((keyCode == 67) || (keyCode == 85) || (keyCode == 95) || (keyCode == 36) || (keyCode == 165))
          {
            code = 9;
          }
          else if ((keyCode == 131) || (keyCode == 2))
          {
            code = 2;
          }
          else if ((keyCode == 132) || (keyCode == 5))
          {
            code = 5;
          }
          else if ((keyCode == 35) && (deviceProfile == 2))
          {
            code = 35;
          }
        // On the emulator, codes 96 to 105 are shifted down by 48 before the fallback, so 97
        // becomes 49.
        if ((emulated) && (keyCode >= 96) && (keyCode <= 105))
        {
          keyCode -= 48;
        }
        if (code == 0)
        {
          // Last resort: the canvas's own game action for the possibly shifted code.
          code = canvas.getGameAction(keyCode);
        }
    }
    
    return code;
}
/**
 * Set by requestExit.
 */
public static boolean exitRequested = false;
/**
 * Set once by onLoaded and polled by runGame before startup continues.
 */
private boolean ready;
private volatile boolean run = true;
public static Display display;
private static boolean exitPending = false;
private static int screenWidth = 0;
private static int screenHeight = 0;
private static boolean compact = false;
private static boolean fullScreen = false;
public PanelNavigator gameEngine;
public MessageScreen messagePanel;
private Metrics messageTheme;
public Metrics headerTheme;
public Metrics footerTheme;
public SystemFontCache systemFonts;
/**
 * 0 unless detectDevice or mapKeyCode picks another profile.
 */
public static int deviceProfile = 0;
private static int barHeight = 10;
private static int sideMargin = 4;
private static int softKeySize = 6;
/**
 * Placeholder until runGame stores the upper-cased platform property.
 */
private static String platformName = "A";
private static DialogCanvas currentScreen;
private Object lock;
public static boolean touchUsed = false;
private boolean started=false;
public static boolean emulated = false;
/**
 * averageSessionMinutes, sessionCount and lastStartMillis are updated together by
 * updateSessionStats.
 */
private static int averageSessionMinutes = 0;
private static int sessionCount = 0;
public static long lastStartMillis = -1L;
public static long lastUpdateMillis = 0L;
public static String statusText = "";
public static int primaryColor = 16711680;
public static int backgroundColor = 16777215;
public static int secondaryColor = 0;
public static int gap = 4;
public static int margin = 3;
public static int alertColor = 16711680;

}
