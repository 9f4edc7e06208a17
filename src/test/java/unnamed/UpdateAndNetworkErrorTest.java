/*
 * Runs server replies that leave screens waiting in an app of its own: an update notice, failed
 * image requests and an unreachable proxy. Each test swaps the content server or proxy port and
 * restores it in a finally block, so later tests see the usual server on the usual port.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ContentServer;

/** Replies that leave screens waiting: kept apart from the content jobs, in a fresh app. */
public class UpdateAndNetworkErrorTest {
    private static final String URL_MESSAGE = ContentJobsTest.URL_MESSAGE;

    @BeforeClass
    public static void startPhone() throws Exception {
        Content.start();
        Phone.start();
    }

    @Before
    public void backHome() {
        Phone.home();
    }

    @Test
    public void anUpdateOnTheServerOpensTheUpdateScreen() {
        // A server built with 4 instead of 3 makes the gossip fetch open the update screen, whose
        // LEFT_SOFT opens the download link.
        Content.server = new ContentServer(new File("stubs/content"), 4);
        try {
            Phone.openMenuEntry("gossip");
            Phone.waitFor("gossip");
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor("update");
            assertTrue(Phone.shows("A new version of the app is available."));
            Phone.press(Phone.LEFT_SOFT);
            assertEquals(URL_MESSAGE + "http://feed.example/app/download.jad", Phone.waitForMessage(URL_MESSAGE));
        } finally {
            Content.server = new ContentServer(new File("stubs/content"), 3);
        }
    }

    @Test
    public void anEpisodeImageWhoseRequestFailedIsAskedForAgainOnUpdate() throws Exception {
        // A content folder with only episodes.txt makes the image requests fail and brings up the
        // network error.
        File noImages = Files.createTempDirectory("content").toFile();
        Files.copy(Paths.get("stubs/content/episodes.txt"), new File(noImages, "episodes.txt").toPath());
        Content.server = new ContentServer(noImages, 3);
        try {
            Phone.openMenuEntry("episodeguide");
            Phone.waitFor("gekkoMessagePanel");
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor("gprserror");
        } finally {
            Content.server = new ContentServer(new File("stubs/content"), 3);
        }
        // Up to 5 RIGHT_SOFT presses get back from the error to the guide. After LEFT_SOFT
        // updates, the first thumb must change from "dll" to the image key within 10 seconds.
        for (int i = 0; i < 5 && !"episodeguide".equals(Phone.panel()); i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.waitFor("episodeguide");
        EpisodeGuideScreen guide = (EpisodeGuideScreen) Phone.dialog();
        Phone.press(Phone.LEFT_SOFT);
        for (int i = 0; i < 100 && "dll".equals(guide.thumbs[0].largeName); i++) {
            Phone.sleep(100);
        }
        assertEquals("large:http://feed.example/images/episode1.png", guide.thumbs[0].largeName);
    }

    @Test
    public void aFailedRequestShowsTheNetworkError() throws Exception {
        // Opening and closing a socket yields a port with nothing listening, so the proxied vote
        // request fails with the network error.
        ServerSocket closed = new ServerSocket(0);
        Content.proxyPort(closed.getLocalPort());
        closed.close();
        try {
            Phone.openMenuEntry("vote");
            Phone.waitFor("vote");
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor("gprserror");
            assertTrue(Phone.shows("GPRS service is not working"));
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitFor("vote");
        } finally {
            Content.proxyPort(Content.port);
        }
    }
}
