/*
 * Drives the camera and upload screens and checks the MMS outbox files. The outbox property is set
 * to a fresh temporary folder before the MIDlet starts, and each test begins on the main menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Submit a photo: the camera and MMS stand-ins, through the real MIDlet. */
public class PhotoTest {
    private static File outbox;

    @BeforeClass
    public static void startPhone() throws Exception {
        outbox = Files.createTempDirectory("outbox").toFile();
        System.setProperty("mms.outbox", outbox.getPath());
        Phone.start();
    }

    @Before
    public void backHome() {
        Phone.home();
    }

    @Test
    public void takePhotoShowsItOnTheUploadScreenAndBackReturns() {
        openCamera();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("upload");
        // The upload screen shows the taken photo as the ScrollingItem's content, with a non-zero
        // height.
        ScrollingItem photo = Phone.widget(ScrollingItem.class);
        assertNotNull(photo.content);
        assertTrue(photo.content.getHeight() > 0);
        assertTrue(Phone.shows("INSTRUCTIONS"));
        assertEquals(Constants.sendLabel, Phone.dialog().leftLabel);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("mainmenu");
    }

    @Test
    public void sendMailsThePhotoAndReturnsToTheMainMenu() throws Exception {
        openCamera();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("upload");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("mainmenu");
        // Sends are written to numbered subfolders, so this first send goes to folder 1; polls up
        // to 5 seconds (50 × 100 ms) for the photo part.
        File message = new File(outbox, "1/message.txt");
        for (int i = 0; i < 50 && !new File(outbox, "1/part1").exists(); i++) {
            Phone.sleep(100);
        }
        String text = new String(Files.readAllBytes(message.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("address: mms://mobile@facebook.com\nsubject: wks09\npart1: type image/jpg, id id1, location image.jpg\n"));
        // The sent part must match the camera snapshot file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/camera/snapshot.png")), Files.readAllBytes(new File(outbox, "1/part1").toPath()));
        // One entry only: the other tests either go back without sending or point the outbox
        // elsewhere.
        assertEquals(1, outbox.list().length);
    }

    @Test
    public void aFailedSendIsReportedOverTheMainMenu() throws Exception {
        // A path under a regular file cannot become a folder, so the send fails. The finally block
        // restores the outbox for later tests.
        System.setProperty("mms.outbox", new File(File.createTempFile("notAFolder", ""), "outbox").getPath());
        try {
            openCamera();
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor("upload");
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor("gekkoMessagePanel");
            assertTrue(MessageScreen.title.startsWith("We failed sending the photo."));
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor("mainmenu");
        } finally {
            System.setProperty("mms.outbox", outbox.getPath());
        }
    }

    /** Opens the camera screen, whose keys are TAKE PHOTO and BACK (BACK is in the navigation test). */
    private static void openCamera() {
        Phone.openMenuEntry("camera");
        Phone.waitFor("camera");
        assertEquals("TAKE PHOTO", Phone.dialog().leftLabel);
        assertEquals(Constants.backLabel, Phone.dialog().rightLabel);
    }
}
