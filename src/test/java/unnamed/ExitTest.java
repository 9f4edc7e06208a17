/*
 * Starts the MIDlet and checks that RIGHT_SOFT on the main menu asks to quit with QUIT and NO,
 * that NO keeps the main menu up even 1.5 seconds later, and that QUIT ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void backOnMainMenuAsksNoStaysQuitEnds() {
        Phone.start();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("gekkoMessagePanel");
        assertEquals("Are you sure?", MessageScreen.title);
        assertEquals(Constants.quitLabel, Phone.dialog().leftLabel);
        assertEquals(Constants.noLabel, Phone.dialog().rightLabel);

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("mainmenu");
        Phone.sleep(1500);
        assertEquals("mainmenu", Phone.panel());

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("gekkoMessagePanel");
        Phone.press(Phone.LEFT_SOFT);
        Phone.sleep(1000);
        assertFalse(Phone.running());
    }
}
