/*
 * Full-screen game canvas that shows one dialog (AppHolder) at a time between a header and a
 * soft-key footer, and routes key, pointer and command events to that dialog, to an overlaid
 * command menu or to an on-screen keyboard. A background Refresher thread repaints only when
 * requestRedraw has set a pending update, and it also calls up to five registered TimedUpdate
 * tasks as each one's due time arrives. paintFrame holds the canvas lock while it applies any
 * pending layout and then either lets the midlet paint the whole screen or renders the dialog.
 * When it renders the dialog, it swaps two Viewport buffers so that the region collected since the
 * last frame clips the painting and bounds the flush. Most state is static and shared between
 * painting and input handling, and open must supply an editor before the keyboard is drawn or
 * tapped.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class DialogCanvas extends GameCanvas implements CommandListener
{
    public GekkoMIDlet midlet;

    /**
     * Height of one menu row; listTopY and the mapping from a tap to a menu row both use it, so it
     * must be nonzero while the menu is open.
     */
    public static int rowHeight;

    /**
     * Highlighted menu command; opening the menu resets it to 0, and UP/DOWN keep it within 0 to
     * the command count minus one.
     */
    public static int selectedIndex;

    /**
     * Dialog being shown; while it is null, paintFrame lets the midlet paint the screen and the
     * dialog path is skipped.
     */
    public static AppHolder dialog;

    public static Image image;

    public static boolean paused = false;
    public static boolean showHeader = true;

    /**
     * True while the on-screen keyboard is shown; showPrompt sets it, dismiss clears it, and while
     * it is set any key press dismisses the keyboard.
     */
    public static boolean inputActive = false;

    public static boolean capsLock = false;

    public static boolean keyRepeatEnabled = true;

    public static int menuMode = 1;

    public static int contentHeight = 0;

    /**
     * Geometry of the keyboard as last drawn; drawKeyboard records it and handleKeyboardTap reads
     * it to map taps to keys.
     */
    private static int keyboardHeight;
    private static int keyboardWidth;

    /**
     * Mode passed to open; 2, 3, 4 and 8 select the 3x4 numpad, and any other value selects the
     * full keyboard.
     */
    private static int inputType;

    private static int keyWidth;

    private static int keyboardX;
    private static int keyboardY;

    /**
     * Running x position of the next key while one keyboard row is drawn.
     */
    private static int keyCursorX;

    /**
     * Offsets applied to graphics while the dialog body is painted; the alt pair does the same for
     * the header and the msg pair for the soft-key labels, and zero means no translation.
     */
    private static int scrollX = 0;
    private static int scrollY = 0;

    private static int altScrollX = 0;
    private static int altScrollY = 0;

    private static int msgScrollX = 0;
    private static int msgScrollY = 0;

    private static int footerHeight;

    /**
     * Gate for key and pointer events; showDialog clears it and enableInput sets it again.
     */
    public static boolean inputEnabled;

    private static Editor editor;
    private static ComponentContainer editorPanel;

    public static Graphics graphics;

    /**
     * Left soft-key text for this frame: the dialog's label, replaced by the menu label when the
     * menu is open and by the input label while the keyboard is up.
     */
    private static String leftText;

    private static String rightText;

    /**
     * Reused to draw the date or time editing pane above the keyboard.
     */
    private LabelItem headerLabel = new LabelItem();

    /**
     * Text typed on the on-screen keyboard, seeded from the text passed to open.
     */
    private static String inputText = "";

    public static boolean menuOpen;

    public static boolean handlingInput = false;

    /**
     * Recomputed on every renderFrame; footerY is the top of the soft-key bar, and pointer taps
     * below it act as soft keys.
     */
    public static int headerHeight;

    public static int footerY;

    public static int listTopY;

    /**
     * Time of the last accepted select or soft key; repeats within 250 ms are dropped with the
     * menu closed, and menu selections within 350 ms are dropped.
     */
    private static long lastEventTime = 0L;

    /**
     * Set by showNotify and sizeChanged, and consumed by checkLayout at the next paint.
     */
    private static boolean needsLayout = false;

    public Command backCommand;
    public Command okCommand;

    /**
     * Numpad rows; the "C" cell at row 3, column 2 acts as backspace in handleKeyboardTap.
     */
    private static String[][] numpadKeys = new String[][] {
        { "7", "8", "9"},
        { "4", "5", "6"},
        { "1", "2", "3"},
        { "+", "0", "C"}
    };

    /**
     * Full keyboard; "SPACE" is five keys wide, so the last row's seven entries span the same
     * eleven columns as the others, "^" toggles caps and "<-" deletes.
     */
    private static String[][] keyboardRows = new String[][] {
        { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "<-"},
        { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", ":"},
        { "A", "S", "D", "F", "G", "H", "J", "K", "L", "<", ">"},
        { "^", "Z", "X", "C", "V", "B", "N", "M", ",", ".", "+"},
        { "\u00c5", "\u00c4", "\u00d6", "SPACE", "?", "@", "!"}
    };

    /**
     * Parallel arrays: slot i holds a task and the time it is next due, and a null slot is free.
     */
    private TimedUpdate[] tasks = new TimedUpdate[5];
    private long[] timestamps = new long[5];

    /**
     * Returns true if the task is already registered or was put in the first free slot, due now,
     * and wakes the refresher so it runs promptly; returns false when all five slots are taken.
     */
    public final boolean registerTask( TimedUpdate task )
    {
        for ( int i = 0; i < tasks.length; i++ ) {
            if ( tasks[i] == task ) return true;
        }
        for ( int i = 0; i < tasks.length; i++ ) {
            if ( tasks[i] == null ) {
                tasks[i] = task;
                timestamps[i] = System.currentTimeMillis();
                synchronized( refresher ) { refresher.notify(); }
                return true;
            }
        }
        return false;
    }

    /**
     * Clears every slot holding the task; the stale timestamp stays but is ignored, because the
     * refresher skips null slots.
     */
    public final void unregisterTask( TimedUpdate task )
    {
        for ( int i = 0; i < tasks.length; i++ ) {
            if ( tasks[i] == task ) tasks[i] = null;
        }
    }

    // Runs due tasks while the canvas is shown and repaints when an update is requested
    private final class Refresher extends Thread
    {
        private final DialogCanvas canvas;
        /**
         * Same object as canvas; it is the lock held while a task computes its next time, which is
         * also the lock paintFrame paints under, so tasks never run in the middle of a frame.
         */
        private final DialogCanvas monitor;
        /**
         * Set by requestUpdate and after a failed paint, and cleared just before painting.
         */
        private boolean updatePending;

        Refresher()
        {
            super( "Refresher" );
            canvas = DialogCanvas.this;
            monitor = DialogCanvas.this;
        }

        public final void requestUpdate()
        {
            updatePending = true;
            // notify must be called while holding this object's lock; waitUntil waits on the same
            // object.
            synchronized ( this ) { this.notify(); }
        }

        /**
         * The loop never ends: while the canvas is hidden it polls every 100 ms; otherwise it runs
         * due tasks, takes the earliest next due time, paints if asked to, and sleeps until that
         * time or a new request.
         */
        public final void run()
        {
            while ( true ) {
                if ( !canvas.isShown() ) {
                    try {
                        Thread.sleep( 100 );
                    } catch( InterruptedException e ) { e.printStackTrace(); }
                    continue;
                }
                updateTasks();
                // Taken before painting, so time spent painting counts against the wait.
                long wakeTime = earliestWakeTime();
                runUpdate();
                waitUntil( wakeTime );
            }
        }

        /**
         * The flag is cleared before painting, so a request that arrives during the paint causes
         * another pass.
         */
        private void runUpdate()
        {
            if ( !updatePending ) return;
            updatePending = false;
            // Errors are caught as well as exceptions, so a failure in one frame does not end the
            // thread.
            try {
                canvas.paintFrame();
            } catch( Exception e ) {
                e.printStackTrace();
                recoverAfterError();
            } catch( Error e ) {
                e.printStackTrace();
                recoverAfterError();
            }
        }

        /**
         * Pauses 10 ms, resets the viewport to the whole screen and requests another update, so
         * the next pass repaints everything.
         */
        private void recoverAfterError()
        {
            try { Thread.sleep( 10 ); } catch( InterruptedException e ) { e.printStackTrace(); }
            try { canvas.resetViewport(); } catch( Exception e ) {}
            updatePending = true;
        }

        /**
         * Returns at once if an update is pending or the due time is at most 5 ms away or already
         * past; -1 means no tasks, so it waits until requestUpdate or registerTask notifies; for
         * example, a due time 40 ms ahead waits up to 40 ms.
         */
        private void waitUntil( long wakeTime )
        {
            if ( updatePending ) return;
            try {
                // updatePending is checked again under the lock that requestUpdate notifies on, so a
                // request made after the first check is not missed.
                if ( wakeTime == -1L ) {
                    synchronized( this ) { if ( !updatePending ) wait(); }
                    return;
                }
                long delta = wakeTime - System.currentTimeMillis();
                if ( delta > 5 ) {
                    synchronized( this ) { if ( !updatePending ) wait( delta ); }
                    return;
                }
            } catch( InterruptedException e ) { }
        }

        /**
         * Smallest timestamp among occupied slots, or -1 when every slot is empty.
         */
        private long earliestWakeTime()
        {
            long wakeTime = -1L;
            for ( int i = 0; i < timestamps.length; i++ ) {
                if ( tasks[i] == null ) continue;
                if ( wakeTime == -1L || timestamps[i] < wakeTime ) {
                    wakeTime = timestamps[i];
                }
            }
            return wakeTime;
        }

        /**
         * A slot counts as due when its timestamp is less than 5 ms after now; for example,
         * timestamp 1000 at now 996 runs because 995 < 996, and the task's nextWakeTime becomes
         * the new timestamp.
         */
        private void updateTasks()
        {
            for ( int i = 0; i < timestamps.length; i++ ) {
                if ( tasks[i] == null ) continue;
                if ( timestamps[i] - 5L < System.currentTimeMillis() ) {
                    try {
                        synchronized( monitor ) {
                            timestamps[i] = tasks[i].nextWakeTime();
                        }
                    } catch ( NullPointerException e ) {
                        if ( tasks[i] != null )
                            e.printStackTrace();
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    } catch ( Error e ) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private Refresher refresher;

    public static boolean enabled = true;
    /**
     * Scratch array that backBuffer.toArray fills with the clip region for each frame.
     */
    private int[] margins = new int[4];
    /**
     * setViewport grows screenBuffer; renderFrame swaps the two buffers so the grown region
     * becomes backBuffer, which clips the dialog paint and gives the flushed rectangle.
     */
    private Viewport screenBuffer;
    private Viewport backBuffer;

    /**
     * Once set, every requestRedraw first resets the viewport to the whole screen; nothing in this
     * class clears it.
     */
    private boolean fullRepaint = false;
    /**
     * Set by layoutAll so that midlet.onLoaded runs once on the next paint.
     */
    private boolean flushPending = false;

    /**
     * Extra menu commands added to the display, kept so that they can be removed later.
     */
    private Vector commandList = new Vector();

    /**
     * Starts the Refresher at once and sizes both buffers from the midlet's current screen size.
     */
    public DialogCanvas(GekkoMIDlet midlet)
    {
        super( false );
        setFullScreenMode( true );
        this.midlet = midlet;
        refresher = new Refresher();
        refresher.start();
        setCommandListener( this );
        screenBuffer = new Viewport( 0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight() );
        backBuffer = new Viewport( 0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight() );
    }

    public final void showNotify()
    {
        setFullScreenMode( true );
        needsLayout = true;
        requestRedraw();
    }

    /**
     * Clears inputEnabled, so events are ignored until enableInput; the dialog is swapped under
     * the canvas lock so paintFrame never sees it change mid-frame.
     */
    public final void showDialog( AppHolder holder )
    {
        markActivity();
        inputEnabled = false;

        synchronized ( this ) { setDialog( holder ); }
    }

    /**
     * Polls every 100 ms until the canvas is shown, then caches the GameCanvas graphics once; the
     * Refresher only paints while the canvas is shown, so it does not wait here.
     */
    public final void ensureGraphics()
    {
        if ( graphics != null ) return;
        while ( !isShown() ) {
            try {
                Thread.sleep( 100 );
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }
        }
        graphics = getGraphics();
    }

    /**
     * keyPressed and pointerPressed ignore events within 100 ms of this stamp.
     */
    public static void markActivity()
    {
        GekkoMIDlet.lastUpdateMillis = System.currentTimeMillis();
        if ( dialog != null ) menuOpen = false;
    }

    private void setDialog( AppHolder holder )
    {
        dialog = holder;
        refreshCommands();
    }

    /**
     * Commands are only rebuilt in compact mode, where soft keys are platform commands rather than
     * painted labels.
     */
    public final void refreshCommands()
    {
        clearCommands();
        if ( GekkoMIDlet.isCompactActive() ) addCommands();
    }

    /**
     * The back command always comes from rightLabel; OK is added only when the dialog has no menu
     * and a nonempty left label; menu commands follow.
     */
    private void addCommands()
    {
        backCommand = null;
        backCommand = new Command( dialog.rightLabel, Command.BACK, 0 );
        addCommand( backCommand );

        if ( !dialog.needsRefresh && !dialog.leftLabel.equals( "" ) ) {
            okCommand = null;
            okCommand = new Command( dialog.leftLabel, Command.OK, 0 );
            addCommand( okCommand );
        }

        addExtraCommands();
    }

    /**
     * Runs only for dialogs with a menu; each menu command is added to the display and recorded
     * for later removal.
     */
    private void addExtraCommands()
    {
        if ( !dialog.needsRefresh || dialog.getMenuCommands() == null ) return;
        for ( int i = 0; i < dialog.getMenuCommands().length; i++ ) {
            addCommand( dialog.getMenuCommands()[i] );
            commandList.addElement( dialog.getMenuCommands()[i] );
        }
    }

    public final void clearCommands()
    {
        if ( GekkoMIDlet.isCompactActive() ) removeCommands();
    }

    /**
     * Each removal is guarded on its own, so one failure does not stop the others.
     */
    private void removeCommands()
    {
        try { removeCommand( backCommand ); } catch( Exception e ) {}
        try { removeCommand( okCommand ); } catch( Exception e ) {}
        try {
            clearCommandList();
        } catch( Exception e ) { e.printStackTrace(); }
    }

    /**
     * Removes each recorded command, then starts a new empty list.
     */
    private void clearCommandList()
    {
        for ( int i = 0; i < commandList.size(); i++ ) {
            try {
                removeCommand( (SoftCommand)commandList.elementAt( i ) );
            } catch( Exception e ) { e.printStackTrace(); }
        }
        commandList = null;
        commandList = new Vector();
    }

    public final void sizeChanged( int w, int h )
    {
        needsLayout = true;
        requestRedraw();
    }

    public final void resetViewport()
    {
        setViewport( 0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight() );
    }

    /**
     * Grows the region that the next dialog frame repaints and flushes.
     */
    public final void setViewport( int x, int y, int w, int h )
    {
        screenBuffer.expand( x, y, w, h );
    }

    /**
     * With no dialog the midlet paints and the whole screen is flushed; with a dialog, renderFrame
     * runs only when midlet.gameEngine exists and allows switching.
     */
    public final void paintFrame()
    {
        ensureGraphics();
        synchronized( this ) {
            checkLayout();
            if ( dialog == null ) {
                midlet.paintContent( graphics );
                flushGraphics();
                // onLoaded runs once after the first paint that follows a layout.
                if ( flushPending ) { midlet.onLoaded(); flushPending = false; }
            } else {
                if ( flushPending ) { midlet.onLoaded(); flushPending = false; }
                if ( midlet.gameEngine != null && midlet.gameEngine.isSwitchAllowed() )
                    renderFrame();
            }
            // Undoes any translation left on the shared graphics so the next frame starts at the
            // origin.
            if ( graphics.getTranslateX() != 0 || graphics.getTranslateY() != 0 ) {
                graphics.translate(
                    graphics.getTranslateX() * -1,
                    graphics.getTranslateY() * -1 );
            }
        }
        // Outside the lock: the host's flush waits for its event thread, and a key handled there
        // may be waiting for this lock.
        if ( dialog != null )
            flushGraphics( backBuffer.minX, backBuffer.minY, backBuffer.getWidth(), backBuffer.getHeight() );
    }

    private void checkLayout()
    {
        if ( !needsLayout ) return;
        needsLayout = false;
        layoutAll();
    }

    /**
     * Copies the canvas's actual size into the midlet, lets the dialog relayout, and resets both
     * buffers and the viewport to the full screen.
     */
    private void layoutAll()
    {
        GekkoMIDlet.setScreenWidth( getWidth() );
        GekkoMIDlet.setScreenHeight( getHeight() );
        flushPending = true;

        if ( dialog != null ) {
            dialog.onResize();
        }

        screenBuffer.setOrigin( 0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight() );
        backBuffer.setOrigin( 0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight() );

        resetViewport();
    }

    /**
     * Order matters: swap buffers, measure header and footer, clip, paint the background and body,
     * repaint the header and real labels on top, then draw the menu and keyboard overlays.
     */
    private void renderFrame()
    {
        Viewport previous = screenBuffer;
        screenBuffer = backBuffer;
        screenBuffer.setOrigin( 0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight() );
        backBuffer = previous;

        headerHeight = 0;

        // Painted here to measure its height, and painted again after the body so the body does
        // not cover it.
        if ( dialog.hasHeader ) headerHeight = midlet.paintHeader( graphics, dialog );

        dialog.headerHeight = headerHeight;

        footerY = GekkoMIDlet.getScreenHeight();

        // Labels are painted with empty text only to measure the footer; the real text is painted
        // later.
        if ( dialog.hasSoftKeys && !GekkoMIDlet.isCompactActive() )
            footerY -= midlet.paintLabels( graphics, dialog, "", "" );

        dialog.footerY = footerY;

        // For example, a 320 px screen with a 30 px header and a 40 px footer gives footerY 280
        // and contentHeight 250.
        contentHeight = footerY - headerHeight;

        ScreenPainter.resetClip();
        // Two clips, first the content band and then the dirty region, are popped together after
        // the body.
        ScreenPainter.pushClip( graphics, 0, headerHeight, GekkoMIDlet.getScreenWidth(), footerY );
        ScreenPainter.pushClipArray( graphics, backBuffer.toArray( margins ) );

        midlet.paintBackground( graphics, headerHeight, footerY );

        // Translation is undone right after the body so that the header and labels are drawn
        // unshifted.
        if ( getScrollX() != 0 || getScrollY() != 0 )
            graphics.translate( getScrollX(), getScrollY() );

        dialog.paint( graphics, headerHeight, footerY, backBuffer );

        if ( getScrollX() != 0 || getScrollY() != 0 )
            graphics.translate( -getScrollX(), -getScrollY() );

        ScreenPainter.popClip( graphics );
        ScreenPainter.popClip( graphics );

        leftText = dialog.leftLabel;
        rightText = dialog.rightLabel;

        if ( dialog.hasHeader ) {
            if ( getAltScrollX() != 0 || getAltScrollY() != 0 )
                graphics.translate( getAltScrollX(), getAltScrollY() );
            midlet.paintHeader( graphics, dialog );
            if ( getAltScrollX() != 0 || getAltScrollY() != 0 )
                graphics.translate( -getAltScrollX(), -getAltScrollY() );

        }

        if ( menuOpen ) {
            leftText = dialog.menuLeftLabel;
            rightText = dialog.menuRightLabel;
        }

        // Checked after the menu case, so the keyboard's labels win when both are set.
        if ( inputActive ) {
            leftText = dialog.inputLabel == null ? Constants.okLabel : dialog.inputLabel;
            rightText = "";
        }

        if ( dialog.hasSoftKeys && !GekkoMIDlet.isCompactActive() ) {

            if ( getMsgScrollX() != 0 || getMsgScrollY() != 0 )
                graphics.translate( getMsgScrollX(), getMsgScrollY() );
            setFooterHeight( midlet.paintLabels( graphics, dialog, leftText, rightText ) );

            if ( getMsgScrollX() != 0 || getMsgScrollY() != 0 )
                graphics.translate( -getMsgScrollX(), -getMsgScrollY() );

            // Recomputed from the real label height for the overlays and for pointer hit tests.
            footerY = GekkoMIDlet.getScreenHeight() - getFooterHeight();
        }

        if ( menuOpen ) updateLayoutMetrics();

        if ( inputActive ) {
            // Date (3) and time (4) modes also show the editing pane with the current text.
            if ( editor.inputMode == 4 || editor.inputMode == 3 ) {
                dialog.markDirty();
                renderPane();
            }
            drawKeyboard( footerY );
        }
    }

    /**
     * Sets up the shared headerLabel from the editor's text and its date or time mode, starts its
     * editing state and paints it in the content area.
     */
    private void renderPane()
    {
        editor.pressed = false;
        headerLabel.setOffset( 0, 0 );
        headerLabel.text = "";
        headerLabel.maxWidth = GekkoMIDlet.getScreenWidth() / 2;
        headerLabel.label = editor.getText();
        // With footerY 280, headerHeight 30 and rowHeight 20 this gives 280 - 30 - 100 - 1 = 149.
        headerLabel.zOrder = footerY - headerHeight - (rowHeight * 5) - 1;
        headerLabel.topOffset = GekkoMIDlet.getScreenWidth() / 4 - GekkoMIDlet.getBarHeight();
        headerLabel.screen = editorPanel;

        if ( editor.inputMode == 3 ) {
            inputType = 3;
            headerLabel.inputMode = 3;
        } else {
            inputType = 4;
            headerLabel.inputMode = inputType;
        }

        headerLabel.pressed = true;

        headerLabel.startEditing();
        headerLabel.paintContent( graphics, 0, headerHeight, footerY );
    }

    /**
     * Draws the numpad or full keyboard with its bottom edge at startY and records the geometry
     * used for hit testing.
     */
    private static void drawKeyboard( int startY )
    {
        TextTruncator truncator = ComponentContainer.defaultLayout.getMetrics( false );

        if ( inputType == 2 || inputType == 3 || inputType == 4 || inputType == 8 )
        {
            // Numpad keys are three widths of "8" wide and the pad is centred; for example, "8" at
            // 6 px gives keyWidth 18 and a 54 px pad at x 93 on a 240 px screen.
            keyboardHeight = truncator.height * 4;
            keyWidth = (truncator.measureText( "8" ) * 3);
            keyboardWidth = keyWidth * 3;
            keyboardX = ( GekkoMIDlet.getScreenWidth() - keyWidth * 3 ) / 2;
            keyboardY = startY - keyboardHeight;

            graphics.setColor( GekkoMIDlet.alertColor );
            graphics.fillRect( keyboardX, keyboardY, keyWidth * 3, keyboardHeight );
            graphics.setColor( GekkoMIDlet.backgroundColor );
            // Draws four vertical lines, the five horizontal lines (repeated for each column), and
            // labels only for the twelve cells where row < 4 and col < 3.
            for ( int col = 0; col < 4; col++ ) {
                graphics.drawLine( keyboardX + col * keyWidth, keyboardY, keyboardX + col * keyWidth, keyboardY + truncator.height * 4 );
                for ( int row = 0; row < 5; row++ ) {
                    graphics.drawLine( keyboardX, keyboardY + row * truncator.height, keyboardX + 3 * keyWidth, keyboardY + row * truncator.height );
                    if ( row >= 4 || col >= 3 ) continue;
                    truncator.drawText( graphics, numpadKeys[row][col], keyboardX + col * keyWidth + keyWidth / 2, keyboardY + row * truncator.height, Graphics.TOP | Graphics.HCENTER );
                }
            }
        }
        else
        {
            keyboardHeight = 5 * truncator.height;
            // Keys are a twelfth of the screen and eleven columns are drawn; a 240 px screen gives
            // keyWidth 20, width 220 and x 10.
            keyWidth = (GekkoMIDlet.getScreenWidth() / 12);
            keyboardWidth = keyWidth * 11;
            keyboardX = ( GekkoMIDlet.getScreenWidth() / 2 ) - ( keyboardWidth / 2 );
            keyboardY = startY - keyboardHeight - 1;

            graphics.setColor( GekkoMIDlet.alertColor );
            graphics.fillRect( keyboardX, keyboardY, keyboardWidth, keyboardHeight );
            graphics.setColor( GekkoMIDlet.backgroundColor );
            graphics.drawRect( keyboardX, keyboardY, keyboardWidth, keyboardHeight );

            for ( int y = 0; y < keyboardRows.length; y++ ) {
                keyCursorX = keyboardX;
                graphics.drawLine( keyboardX, keyboardY + y * truncator.height, keyboardX + keyboardWidth, keyboardY + y * truncator.height );
                for ( int x = 0; x < keyboardRows[y].length; x++ ) {
                    graphics.drawLine( keyCursorX, keyboardY + y * truncator.height, keyCursorX, keyboardY + y * truncator.height + truncator.height );
                    // SPACE advances five key widths; in the last row 3 + 5 + 3 keys equal the
                    // eleven columns of the other rows.
                    if ( keyboardRows[y][x].equals( "SPACE" ) ) {
                        keyCursorX += keyWidth * 5;
                    } else {
                        truncator.drawText( graphics, keyboardRows[y][x], keyCursorX + keyWidth / 2, keyboardY + y * truncator.height, Graphics.TOP | Graphics.HCENTER );
                        keyCursorX += keyWidth;
                    }
                }
                graphics.drawLine( keyCursorX, keyboardY + y * truncator.height, keyCursorX, keyboardY + y * truncator.height + truncator.height );
            }
            graphics.setColor( GekkoMIDlet.alertColor );
            // The typed text is shown on a line one text row above the keyboard.
            graphics.fillRect( keyboardX, keyboardY - truncator.height, keyboardWidth, truncator.height );
            graphics.setColor( GekkoMIDlet.backgroundColor );
            // The clip is saved so it can be restored after the input line is drawn.
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipW = graphics.getClipWidth();
            int clipH = graphics.getClipHeight();

            graphics.setClip( keyboardX, keyboardY - truncator.height, keyboardWidth, rowHeight );
            // Scroll the typed text left until its end fits in the input line
            int skip = 0;
            while ( graphics.getFont().stringWidth( inputText ) + GekkoMIDlet.getBarHeight() - skip > keyboardWidth ) {
                skip += graphics.getFont().stringWidth( "XX" );
            }

            // For example, text 250 px wide with a 10 px bar height, keyboardWidth 220 and "XX" at
            // 16 px ends with skip 48, since 260 - 48 = 212 fits.
            truncator.drawText( graphics, inputText, keyboardX + GekkoMIDlet.getBarHeight() - skip, keyboardY - truncator.height, Graphics.TOP | Graphics.LEFT );
            graphics.setClip( clipX, clipY, clipW, clipH );
        }

        leftText = dialog.inputLabel == null ? Constants.okLabel : dialog.inputLabel;
        rightText = "";
    }

    /**
     * Places the menu list just above the footer; footerY 280, three commands and rowHeight 20
     * give listTopY 219.
     */
    private static void updateLayoutMetrics()
    {
        dialog.updateCommandWidth();

        dialog.markDirty();
        listTopY = footerY - rowHeight * dialog.getMenuCommands().length - 1;
    }

    private void cancelInput()
    {
        closeDialog( false );
    }

    /**
     * The menu's confirm and cancel paths both end here and close the dialog's menu.
     */
    private static void closeDialog( boolean isOk )
    {
        dialog.closeMenu();
    }

    /**
     * handlingInput is reset even when the handler throws, because exceptions are caught and
     * printed.
     */
    public final void keyPressed( int keyCode )
    {
        if ( !inputEnabled || System.currentTimeMillis() - GekkoMIDlet.lastUpdateMillis <= 100L )
            return;

        handlingInput = true;

        try { handleKey( GekkoMIDlet.mapKeyCode( this, keyCode ), keyCode ); }
        catch ( Exception e ) { e.printStackTrace(); }

        handlingInput = false;
    }

    /**
     * With the keyboard up any key dismisses it; with the menu closed the left soft key (-6) opens
     * the menu if the dialog has one, and other keys go to the dialog; with the menu open, keys
     * drive the menu.
     */
    private void handleKey( int action, int keyCode )
    {
        // Numeric keypad codes 96-105 become the digit characters '0'-'9'
        if ( GekkoMIDlet.emulated && keyCode >= 96 && keyCode <= 105 ) keyCode -= 48;

        if ( inputActive ) {
            dismiss();
        } else if ( !menuOpen ) {
            if ( action == -6 && dialog.needsRefresh ) {
                selectedIndex = 0;
                menuOpen = true;
                lastEventTime = System.currentTimeMillis();
            } else {
                // Select and soft keys are debounced by 250 ms, but FIRE coming from key 5 goes to
                // the dialog without the debounce.
                if ( ( action == FIRE && keyCode != KEY_NUM5 ) || action == -6 || action == -7 ) {
                    if ( System.currentTimeMillis() - 250L > lastEventTime ) {
                        lastEventTime = System.currentTimeMillis();
                        dialog.onKey( keyCode, action );
                    }
                } else {
                    dialog.onKey( keyCode, action );
                }
            }
        } else {
            handleSoftKey( action );
        }

        if ( dialog.redrawOnInput ) midlet.updateCurrentScreen();
    }

    /**
     * Hides the keyboard, commits pending label text, restarts the editor, refreshes the screen
     * and then notifies the dialog.
     */
    private void dismiss()
    {
        inputActive = false;
        dialog.markDirty();
        headerLabel.commitPending();

        editor.startEditing();
        editor.pressed = true;
        midlet.updateCurrentScreen();
        dialog.onInputFinished();
    }

    /**
     * Selection is accepted only 350 ms after the menu opened, because opening it set
     * lastEventTime; UP and DOWN stay within the command list.
     */
    private void handleSoftKey( int action )
    {
        switch( action )
        {
            case -6:
            case FIRE:
                if ( System.currentTimeMillis() - 350L > lastEventTime )
                    closeDialog( true );
                break;
            case -7:
                cancelInput();
                break;
            case UP:
                if ( selectedIndex > 0 ) selectedIndex--;
                break;
            case DOWN:
                if ( selectedIndex < dialog.getMenuCommands().length - 1 ) selectedIndex++;
                break;
        }
    }

    /**
     * The first tap ever marks touch as used and relays out a container dialog, and this happens
     * before the timing and input-enabled checks.
     */
    public final void pointerPressed( int x, int y )
    {
        if ( !GekkoMIDlet.touchUsed ) {
            GekkoMIDlet.touchUsed = true;
            if ( dialog != null && dialog instanceof ComponentContainer )
                ((ComponentContainer)dialog).layout();
        }

        if ( System.currentTimeMillis() - GekkoMIDlet.lastUpdateMillis <= 100L || !inputEnabled )
            return;

        handlingInput = true;

        if ( inputActive ) {
            handleKeyboardTap( x, y );
        } else if ( y > footerY ) {
            if ( x < GekkoMIDlet.getScreenWidth() / 2 ) {
                handleKey( -6, -6 );
            } else {
                handleKey( -7, -7 );
            }
        } else if ( !menuOpen ) {
            dialog.onPointerPressed( x, y );
        } else {
            handlePointerInDialog( x, y );
        }

        if ( dialog.redrawOnInput ) midlet.updateCurrentScreen();

        handlingInput = false;
    }

    /**
     * A tap inside the menu column below the list top picks that row; listTopY 219, rowHeight 20
     * and y 250 select row 1; any other tap cancels.
     */
    private void handlePointerInDialog( int x, int y )
    {
        if ( x < dialog.commandWidth && y > listTopY ) {
            selectedIndex = ( y - listTopY ) / rowHeight;
            closeDialog( true );
        } else {
            cancelInput();
        }
    }

    /**
     * Maps a tap to a key cell; a tap outside the keyboard dismisses it.
     */
    private void handleKeyboardTap( int x, int y )
    {
        if ( x > keyboardX && x < keyboardX + keyboardWidth && y > keyboardY && y < keyboardY + keyboardHeight ) {
            TextTruncator truncator = ComponentContainer.defaultLayout.getMetrics( false );
            int yPos = ( y - keyboardY ) / truncator.height;
            int xPos = ( x - keyboardX ) / keyWidth;

            if ( inputType == 2 || inputType == 3 || inputType == 4 || inputType == 8 ) {
                // Cell (3,2) is backspace; in time and date modes a trailing separator is removed
                // along with the digit before it, so "12:" becomes "1".
                if ( yPos != 3 || xPos != 2 ) {
                    inputText += numpadKeys[yPos][xPos];
                    // After each digit the text is reformatted by the editor as a date or time.
                    if ( editor.inputMode == 3 ) {
                        inputText = editor.formatDate( inputText, false );
                    } else if ( editor.inputMode == 4 ) {
                        inputText = editor.formatTime( inputText, false );
                    }
                } else if ( inputText.length() > 0 ) {
                    if ( inputType == 4 && inputText.endsWith( ":" ) )
                        inputText = inputText.substring( 0, inputText.length() - 1 );
                    if ( inputType == 3 && inputText.endsWith( "/" ) )
                        inputText = inputText.substring( 0, inputText.length() - 1 );
                    inputText = inputText.substring( 0, inputText.length() - 1 );
                }
            } else {
                // The space bar covers five key columns (3 to 7) of the last row
                if ( yPos == 4 && xPos > 2 && xPos < 8 ) {
                    inputText += " ";
                } else {
                    // Keys right of the space bar are shifted back four places, so columns 8 to 10
                    // map to "?", "@" and "!".
                    if ( yPos == 4 && xPos > 7 ) xPos -= 4;
                    if ( keyboardRows[yPos][xPos] == "^" ) {
                        capsLock = !capsLock;
                    } else if ( keyboardRows[yPos][xPos] == "<-" ) {
                        if ( inputText.length() > 0 )
                            inputText = inputText.substring( 0, inputText.length() - 1 );
                    } else if ( capsLock ) {
                        inputText += keyboardRows[yPos][xPos];
                    } else {
                        inputText += keyboardRows[yPos][xPos].toLowerCase();
                    }
                }
            }

            // Each tap's result is passed through the dialog's localize.
            inputText = dialog.localize( inputText );
        } else {
            dismiss();
        }
    }

    public final void pointerDragged( int x, int y )
    {
        // Drags are forwarded only inside the content band and only while the menu is closed.
        if ( menuOpen || y <= headerHeight || y >= footerY )
            return;

        dialog.onPointerDrag( x, y );
    }

    public final void pointerReleased( int x, int y ) {}

    public final void keyRepeated( int keyCode )
    {
        if ( keyRepeatEnabled ) keyPressed( keyCode );
    }

    public static void disableInput()
    {
        inputEnabled = false;
    }

    public static void enableInput()
    {
        inputEnabled = true;
    }

    /**
     * Does nothing when enabled is false; otherwise it opens the keyboard with caps off.
     */
    private static void showPrompt( int inputMode, String text )
    {
        if ( !enabled ) return;

        handlingInput = true;
        inputType = inputMode;
        inputText = text;
        capsLock = false;
        inputActive = true;
    }

    /**
     * The editor and parent are stored even when showPrompt returned early.
     */
    public static void open( int inputMode, String text, ComponentContainer parent, Editor editor )
    {
        showPrompt( inputMode, text );
        DialogCanvas.editor = editor;
        editorPanel = parent;
    }

    /**
     * In compact mode the back and OK commands reuse the soft-key codes -7 and -6; the screen is
     * refreshed after any command.
     */
    public final void commandAction( Command c, Displayable s )
    {
        if ( c == backCommand )
            handleKey( -7, -7 );
        else if ( c == okCommand )
            handleKey( -6, -6 );

        midlet.updateCurrentScreen();
    }

    private static int getScrollX()
    {
        return scrollX;
    }

    private static int getScrollY()
    {
        return scrollY;
    }

    private static int getAltScrollX()
    {
        return altScrollX;
    }

    private static int getAltScrollY()
    {
        return altScrollY;
    }

    private static int getMsgScrollX()
    {
        return msgScrollX;
    }

    private static int getMsgScrollY()
    {
        return msgScrollY;
    }

    private static void setFooterHeight( int h )
    {
        footerHeight = h;
    }

    private static int getFooterHeight()
    {
        return footerHeight;
    }

    public final void requestRedraw()
    {
        if ( fullRepaint ) resetViewport();

        refresher.requestUpdate();
    }

    public final void requireFullRepaint()
    {
        fullRepaint = true;
    }

    /**
     * Returns the canvas's own array, not a copy, so changes to it affect the refresher.
     */
    public static TimedUpdate[] getTasks( DialogCanvas canvas ) {
        return canvas.tasks;
    }
}
