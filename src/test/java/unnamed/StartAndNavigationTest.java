/*
 * Starts the MIDlet once and checks the main menu's texts and carousel, that each menu entry opens
 * its screen with BACK on the right soft key, the show screen, and the promotion link.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartAndNavigationTest {
    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    @Before
    public void backHome() {
        Phone.home();
    }

    @Test
    public void startShowsMainMenuWithCarouselAndMenu() {
        assertTrue(Phone.shows("Episode Guide"));
        assertTrue(Phone.shows("Production Blog"));
        assertTrue(Phone.shows("Vote"));
        ThumbGrid carousel = Phone.widget(ThumbGrid.class);
        int before = carousel.selected;
        Phone.press(Phone.LEFT);
        // LEFT moves the carousel to the next of its 6 entries, wrapping: from 5 it goes to 0.
        // RIGHT moves back.
        assertEquals((before + 1) % 6, carousel.selected);
        Phone.press(Phone.RIGHT);
        assertEquals(before, carousel.selected);
    }

    @Test
    public void eachMenuEntryOpensItsScreenAndBackReturns() {
        String[] keys = {"episodeguide", "camera", "show", "gossip", "about", "vote"};
        for (int i = 0; i < keys.length; i++) {
            Phone.openMenuEntry(keys[i]);
            // The episode guide first asks whether to update; RIGHT_SOFT declines and the guide
            // still opens.
            if (keys[i].equals("episodeguide")) {
                Phone.waitFor("gekkoMessagePanel");
                Phone.press(Phone.RIGHT_SOFT);
            }
            Phone.waitFor(keys[i]);
            assertEquals(Constants.backLabel, Phone.dialog().rightLabel);
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitFor("mainmenu");
        }
    }

    @Test
    public void theShowShowsItsTitleAndText() {
        Phone.openMenuEntry("show");
        Phone.waitFor("show");
        assertTrue(Phone.shows("Who Killed Summer? is a fusion of drama"));
        assertTrue(((PanelProvider) Phone.dialog()).getPanel() != null);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("mainmenu");
    }

    @Test
    public void winOpensThePromotionUrl() {
        Phone.openMenuEntry("win");
        assertEquals("MIDlet requests that the device handle the following URL: http://promo.example/uc/admin/40d2/",
                Phone.waitForMessage("MIDlet requests"));
        // The promotion is handed to the device as a URL without leaving the main menu.
        assertEquals("mainmenu", Phone.panel());
    }
}
