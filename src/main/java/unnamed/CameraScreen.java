/*
 * Shows a full-screen camera preview and turns a captured still image into data for the "upload"
 * screen. onLoad creates or reuses a capture player and prefetches it. A background thread then
 * starts the player and shows the video after half a second. The previewing flag is shared between
 * threads: it gates that delayed start and makes stopPreview do nothing when no preview is
 * running. Key -6 or FIRE grabs a snapshot on a new thread, key -7 stops the preview and goes
 * back, and onDestroy closes the player.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public class CameraScreen extends AppHolder {

	private Player player;
	private VideoControl videoControl;
	private byte[] snapshot;
	private boolean previewing;

	public CameraScreen() {
		setNames(new String[]{"camera"}, new String[] {"cam"});
		
		leftLabel = "TAKE PHOTO";
		rightLabel = Constants.backLabel;
		
		this.rightEnabled = false;
		this.fullScreen = true;
	}

	public final void paint(Graphics g, int x, int y, Viewport viewport) {
			super.paint(g, x, y, viewport);
	}

	public final void onLoad() {
		super.onLoad();
    
		try {
			startPreview();
        
			showPreviewAfterDelay();

		} catch (final IOException e1) {
		  e1.printStackTrace();
		} catch (final MediaException e1) {
		  e1.printStackTrace();
		}
		
	}

	private void startPreview() throws IOException, MediaException {


		// A new player is built only on first load or after onDestroy closed it; a player that
		// stopPreview only stopped is reused and just prefetched again.
		if (player == null || player.getState() == Player.CLOSED) {
			player = Manager.createPlayer("capture://video");
			System.out.println(player);
			player.realize();

			
			videoControl = (VideoControl) player.getControl("VideoControl");

			
			// USE_DIRECT_VIDEO needs a Canvas, here the current screen, and a VideoControl accepts
			// initDisplayMode only once, which is why this call sits inside the creation branch.
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, GekkoMIDlet.getCurrentScreen());
		}
		
		//pre fetch
		System.out.println(player.getState());
		
		// Prefetching takes hold of the camera, so the thread in showPreviewAfterDelay finds the
		// player PREFETCHED and can start it at once.
		player.prefetch();

		System.out.println(player.getState());
		System.out.println(videoControl);
		//Always show
		videoControl.setDisplayFullScreen(true);
	}

	private void showPreviewAfterDelay() {
		// Set before the thread starts, so a stopPreview within the delay keeps the video hidden.
		previewing = true;
		Thread t = new Thread() {
			public void run() {
				try {
					int state = player.getState();
					// If stopPreview ran before this thread got going, previewing is false and the
					// player is never started.
					if (state == Player.PREFETCHED && previewing) {
						player.start();
						try {
							// The video is made visible half a second after start, and only if no
							// stopPreview cleared the flag during that wait.
							Thread.sleep(500);
							if (previewing)
								videoControl.setVisible(true);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					}
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	// Only works if a camera device is connected - otherwise it fails and
	// returns false
	private boolean captureSnapshot() {
		try {
			System.gc();	// reclaim memory!

			// Check if camera supports JPEG encoding
			String encodingsStr = System.getProperty("video.snapshot.encodings");
			// When the platform lists image/jpg among its snapshot encodings, a 320x240 JPEG is
			// requested; otherwise null asks for the device's default format.
			if (encodingsStr != null && encodingsStr.indexOf("image/jpg") > 0)
			{
				snapshot = videoControl.getSnapshot("encoding=image/jpg&width=320&height=240");
			}
			else {
				// JPEG encoding not supported, using system's default
				// format (might be png or jpeg)
				snapshot = videoControl.getSnapshot(null);
			}
			
			// MediaException or RuntimeException from getSnapshot, such as when camera access is
			// refused, skips this and yields false.
			return true;

		} catch (MediaException ex) {
			ex.toString();
		} catch (RuntimeException e) {
            e.toString();
        }

		return false;
	}

	public final void onKey(int status, int keyCode) {
		switch (keyCode) {
			// Key -7 stops the preview before leaving, so the video overlay is hidden first.
			case -7:
				stopPreview();
				AppHolder.midlet.gameEngine.goBack();
				break;

			case -6:
			case Canvas.FIRE:
				// Delegate the job
				new Thread() {
					public final void run() {
						// The snapshot runs off the key-event thread; on success the bytes go as
						// data to "upload", and on failure a message is shown, with the preview
						// stopped in both cases.
						if (captureSnapshot()) {
							stopPreview();
							System.gc();
							
							AppHolder.midlet.gameEngine.show("upload", snapshot);
						} else {
							// No signal or permission
							stopPreview();
							showMessage("We failed taking a photo. If you accidentially answered no to the security warning, please restart the application and try again.", Constants.okLabel, "");
						}
					}
				}.start();
				break;
			
		}
	}

	public final void onKeyReleased(int status, int keyCode) {
	}

	private void stopPreview() {
		// Guarding on the flag lets onPause, onHide and the key handlers all call this without
		// hiding or stopping twice.
		if (previewing == false)
			return;

		videoControl.setVisible(false);
		try {
			player.stop();
		} catch (Throwable t) {}
		previewing = false;
	}

	public final void onPause() {
		super.onPause();
		stopPreview();
	}
	public final void onHide() {
		super.onHide();
		stopPreview();
	}

	public final void onDestroy() {
		super.onDestroy();
		// Frees the camera; the next onLoad creates a new player.
		if (player != null)
			player.close();
	}
}
