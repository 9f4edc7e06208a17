/*
 * Runs the MIDlet in the emulator against the local content server and checks the network-backed
 * screens: a character bio, the episode guide, the gossip and blog feeds, and voting. The server
 * is started before the MIDlet so its proxy setting is in place when the app first connects. Each
 * test starts on the main menu with no reply delay. Content.delay holds replies back long enough
 * to see the loading spinner. Opened links are checked through the emulator's messages.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.wks.MIDlet;

public class ContentJobsTest {
    /**
     * Prefix of the emulator message that reports a URL handed to the device; waitForMessage
     * matches on it and the full URL follows.
     */
    static final String URL_MESSAGE = "MIDlet requests that the device handle the following URL: ";

    @BeforeClass
    public static void startPhone() throws Exception {
        Content.start();
        Phone.start();
    }

    @Before
    public void backHome() {
        // A test that raised the delay and failed could leave it set, so it is cleared before
        // every test.
        Content.delay = 0;
        Phone.home();
    }

    @Test
    public void characterBioUpdatesItsFeedWhileTheDotsSpin() {
        int character = Phone.widget(ThumbGrid.class).selected;
        Phone.press(Phone.FIRE);
        Phone.waitFor("bio");
        assertTrue(Phone.shows(Labels.bios[character]));

        // A 1.5 second delay keeps the reply pending, so the spinner screen stays up long enough
        // to check it is a scheduled task and has advanced past selection 0 after 200 ms.
        Content.delay = 1500;
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("animation");
        assertTrue("the loading dots tick", spinnerTicking());
        Phone.sleep(200);
        assertTrue("the dots are drawn mid-screen", Phone.widget(SpinnerScreen.class).selection > 0);
        Phone.waitFor("bio");
        // Once the bio is back the spinner task must be gone, not just hidden.
        assertFalse(spinnerTicking());
        assertTrue(Phone.shows(Labels.names[character]));

        focusList();
        Phone.press(Phone.FIRE);
        // The first feed item links to the character's lowercased name followed by /1.
        assertEquals(URL_MESSAGE + "http://feed.example/" + Labels.names[character].toLowerCase() + "/1", Phone.waitForMessage(URL_MESSAGE));
    }

    @Test
    public void episodeGuideListsEpisodesWithThumbnailsAndPlaysOne() {
        Phone.openMenuEntry("episodeguide");
        Phone.waitFor("gekkoMessagePanel");
        assertEquals("Do you want to update the episode list?", MessageScreen.title);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("episodeguide");
        EpisodeGuideScreen guide = (EpisodeGuideScreen) Phone.dialog();
        String image = "http://feed.example/images/episode1.png";
        // Thumbnails load after the list, so this polls up to 10 seconds (100 × 100 ms) for the
        // first slot's large image name.
        for (int i = 0; i < 100 && !("large:" + image).equals(guide.thumbs[0].largeName); i++) {
            Phone.sleep(100);
        }
        assertEquals("large:" + image, guide.thumbs[0].largeName);
        assertNotNull(((MIDlet) AppHolder.midlet).images.getImage("large:" + image));
        assertEquals("Not available yet...", guide.captions[3]);
        assertTrue(Phone.shows("Episode 1: Arrival"));

        Phone.press(Phone.LEFT);
        assertTrue(Phone.shows("Episode 2: The Festival"));
        Phone.press(Phone.RIGHT);
        assertTrue(Phone.shows("Episode 1: Arrival"));

        // A delayed second update must pass through the spinner and return to the guide; the delay
        // is then cleared so playing is not held up.
        Content.delay = 1500;
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("animation");
        Phone.waitFor("episodeguide");
        Content.delay = 0;

        Phone.press(Phone.FIRE);
        Phone.waitFor("gekkoMessagePanel");
        assertTrue(MessageScreen.title.startsWith("Some episodes"));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(URL_MESSAGE + "rtsp://feed.example/video/episode1.3gp", Phone.waitForMessage(URL_MESSAGE));
    }

    @Test
    public void gossipAndProductionBlogListTheirFeedsAndReadMore() {
        String[][] feeds = {
            {"gossip", "Nadia and Milo were seen leaving the gig together.", "http://feed.example/gossip/1"},
            {"about", "Day three of the shoot: rain, mud and a great crowd.", "http://feed.example/blog/1"}
        };
        for (int i = 0; i < feeds.length; i++) {
            Phone.openMenuEntry(feeds[i][0]);
            Phone.waitFor(feeds[i][0]);
            Phone.press(Phone.LEFT_SOFT);
            // Each feed loads after LEFT_SOFT, so the first item's text is awaited before its link
            // is fired.
            waitUntilShown(feeds[i][1]);
            assertTrue(Phone.shows("Read more..."));
            Phone.press(Phone.FIRE);
            assertEquals(URL_MESSAGE + feeds[i][2], Phone.waitForMessage(URL_MESSAGE));
            Phone.home();
        }
    }

    @Test
    public void voteSendsTheAnswerAndLocksTheQuestion() throws Exception {
        Phone.openMenuEntry("vote");
        Phone.waitFor("vote");
        Phone.press(Phone.LEFT_SOFT);
        waitUntilShown("Who killed summer?");
        assertTrue(Phone.shows("Henrik"));
        assertTrue(Phone.shows("Vote 2"));

        ItemContainer list = Phone.widget(ItemContainer.class);
        // Moves down at most 10 times until the list has focus on an answer row, a GlowTextItem.
        for (int i = 0; i < 10 && !(list.pressed && list.getSelectedItem() instanceof GlowTextItem); i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals("vote:1", ((GlowTextItem) list.getSelectedItem()).label);
        Phone.press(Phone.FIRE);
        Phone.waitFor("gekkoMessagePanel");
        assertEquals("Thanks for voting!", MessageScreen.title);
        // The server recorded one vote as {7, 1}, and the fourth byte of the stored record holds
        // the same 7.
        assertEquals(7, Content.server.votes.get(0)[0]);
        assertEquals(1, Content.server.votes.get(0)[1]);
        byte[] record = RecordStore.openRecordStore("answeredquestions", false).getRecord(1);
        assertEquals(7, record[3]);

        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("vote");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("mainmenu");
        Phone.openMenuEntry("vote");
        Phone.waitFor("vote");
        // After reopening, every row is disabled because the question counts as answered.
        LayoutContainer[] rows = Phone.widget(ItemContainer.class).items;
        for (int i = 0; i < rows.length; i++) {
            assertFalse(rows[i].enabled);
        }
    }

    private static void focusList() {
        ItemContainer list = Phone.widget(ItemContainer.class);
        for (int i = 0; i < 10 && !list.pressed; i++) {
            Phone.press(Phone.DOWN);
        }
    }

    /**
     * Polls up to 10 seconds, then asserts with the text as message so a timeout names what was
     * missing.
     */
    private static void waitUntilShown(String text) {
        for (int i = 0; i < 100 && !Phone.shows(text); i++) {
            Phone.sleep(100);
        }
        assertTrue(text, Phone.shows(text));
    }

    /**
     * The spinner counts as ticking only while a SpinnerScreen is among the DialogCanvas tasks of
     * the current screen.
     */
    private static boolean spinnerTicking() {
        TimedUpdate[] tasks = DialogCanvas.getTasks(GekkoMIDlet.getCurrentScreen());
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] instanceof SpinnerScreen) {
                return true;
            }
        }
        return false;
    }
}
