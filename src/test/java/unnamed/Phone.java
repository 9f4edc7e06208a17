package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.veltenia.midlet.GekkoMIDlet;

/**
 * Starts the real MIDlet in MicroEmulator, headless, inside the test JVM, and drives it by the
 * emulator's key codes, as the phone's keys do.
 */
public final class Phone {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static final List<String> messages = new ArrayList<String>();

    private Phone() {
    }

    /** Starts the MIDlet and waits for the main menu. */
    public static void start() {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                synchronized (messages) {
                    messages.add(text);
                }
            }
        });
        Headless.main(new String[] {"--appclassloader", "system", "com.veltenia.wks.MIDlet"});
        waitFor("mainmenu");
    }

    /** Presses and releases a key, with the pause a person leaves between two keys. */
    public static void press(int keyCode) {
        sleep(400);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        sleep(100);
    }

    /** The name of the panel on screen. */
    public static String panel() {
        AppHolder dialog = DialogCanvas.dialog;
        return dialog == null ? null : dialog.title;
    }

    public static AppHolder dialog() {
        return DialogCanvas.dialog;
    }

    /** Waits until the panel is on screen and takes keys. */
    public static void waitFor(String panel) {
        long end = System.currentTimeMillis() + 30000;
        while (!(panel.equals(panel()) && DialogCanvas.inputEnabled) && System.currentTimeMillis() < end) {
            sleep(50);
        }
        if (!panel.equals(panel())) {
            throw new AssertionError("expected panel " + panel + " but was " + panel());
        }
    }

    /** Waits for a message of the emulator that starts with the given text, and returns it. */
    public static String waitForMessage(String prefix) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (messages) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).startsWith(prefix)) {
                        return messages.remove(i);
                    }
                }
            }
            sleep(50);
        }
        return null;
    }

    /** Goes back to the main menu, closing messages with their only choice. */
    public static void home() {
        for (int i = 0; i < 10 && !"mainmenu".equals(panel()); i++) {
            press("".equals(dialog().rightLabel) ? LEFT_SOFT : RIGHT_SOFT);
        }
        waitFor("mainmenu");
    }

    /** Moves from the carousel into the text menu, up or down to the entry with the given key, and fires it. */
    public static void openMenuEntry(String key) {
        ItemContainer menu = widget(ItemContainer.class);
        int target = 0;
        while (!key.equals(((GlowTextItem) menu.items[target]).label)) {
            target++;
        }
        for (int i = 0; i < 30 && !(menu.pressed && menu.selectedIndex == target); i++) {
            press(menu.pressed && menu.selectedIndex > target ? UP : DOWN);
        }
        press(FIRE);
    }

    public static boolean running() {
        return MIDletBridge.getCurrentMIDlet() instanceof GekkoMIDlet;
    }

    /** The widgets of the panel on screen. */
    public static Widget[] widgets() {
        return (Widget[]) field(ComponentContainer.class, "children", dialog());
    }

    /** The texts the panel on screen shows: its widgets' labels and the text of their list rows. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<String>();
        Widget[] widgets = widgets();
        for (int i = 0; i < widgets.length; i++) {
            if (!widgets[i].visible) {
                continue;
            }
            texts.add(widgets[i].label);
            texts.add(widgets[i].text);
            if (widgets[i] instanceof ItemContainer && ((ItemContainer) widgets[i]).items != null) {
                LayoutContainer[] items = ((ItemContainer) widgets[i]).items;
                for (int j = 0; j < items.length; j++) {
                    texts.add(rowText(items[j]));
                }
            }
        }
        return texts;
    }

    public static String rowText(LayoutContainer row) {
        StringBuffer text = new StringBuffer();
        for (int k = 0; k < row.children.length; k++) {
            Element element = row.children[k];
            text.append(element instanceof PollOption ? ((PollOption) element).label : (String) field(TextLabel.class, "text", element));
        }
        return text.toString();
    }

    public static <T> T widget(Class<T> type) {
        Widget[] widgets = widgets();
        for (int i = 0; i < widgets.length; i++) {
            if (type.isInstance(widgets[i])) {
                return type.cast(widgets[i]);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on " + panel());
    }

    public static boolean shows(String text) {
        List<String> texts = texts();
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i) != null && texts.get(i).indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
    }

    static Object field(Class<?> type, String name, Object of) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(of);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
