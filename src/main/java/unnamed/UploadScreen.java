/*
 * Previews a captured photo and sends it as a multipart MMS. The photo bytes arrive through
 * onMessage as the data object, and onLoad decodes them into the scrolling item's image and fills
 * the instructions text. attach finds both children by class and sets the soft key labels. Key -6
 * sends and key -7 clears the stack and shows "mainmenu". sendPhoto goes to the main menu on the
 * calling thread and then starts a thread that sends the message, showing an error message if
 * anything throws.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

public class UploadScreen extends ComponentContainer {
	private GprsScreen instructions;
	private byte[] photoData;
	private ScrollingItem photoView;
	
	public static Class photoViewClass;
	public static Class instructionsClass;
	
	public UploadScreen() {
		setNames(new String[] { "upload" }, new String[] {
			"upload"
		});
	}

	public final void attach(GekkoMIDlet midlet, int viewId) {
		super.attach(midlet, viewId);
		
		Class type;
		// The Class object is cached statically so the lookup by name runs once.
		if ((type = photoViewClass) == null) {
			try {
				photoViewClass = type = Class.forName("unnamed.ScrollingItem");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		photoView = (ScrollingItem) findChild(type);
		
		if ((type = instructionsClass) == null) {
			try {
				instructionsClass = type = Class.forName("unnamed.GprsScreen");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		instructions = (GprsScreen) findChild(type);

		this.leftLabel = Constants.sendLabel;
		this.rightLabel = Constants.backLabel;
	}

	public final void onMessage(String panelName, Object savedState, Object data) {
		super.onMessage(panelName, savedState, data);
		
		// Data of any other type is ignored, leaving the previous photo; onLoad needs photoData to
		// be set.
		if (data instanceof byte[])
			this.photoData = (byte[]) data;
	}

	public final void onLoad() {
		super.onLoad();

		// Image.createImage decodes the bytes and throws IllegalArgumentException if they are not
		// a readable image.
		photoView.content = new TiledImage(Image.createImage(photoData, 0, photoData.length)).scaleTo(-GekkoMIDlet.getScreenWidth(), -(GekkoMIDlet.getScreenHeight()/2), 0);
		
		photoView.focusable = false;
		
		instructions.label = "<p>To publish the photo, select \"send\" to send the photo to Facebook.</p> <br><p> INSTRUCTIONS:</p> <p>Upload a photo to your Facebook profile. To do this is simple.</p> <p>1. Active your mobile account on Facebook. Go to My account and then click on the Mobile tab to activate the account with your mobile number. This is free of charge.</p><p>2. Take a photo using your camera on the next page.</p><p>3. If you like the photo, select \"send\" to upload the photo to Facebook.</p><p>4. The photo will then be sent to and published to your Facebook photo gallery.</p><p>5. Share the photo with the WKS09 community on Facebook</p><p>Note: The photo is sent as a multimedia/picture message and your mobile operator will charge you in accordance with your normal messaging tariff.</p>";
		
		instructions.focusable = false;
		// The instructions become current before layout is computed.
		setCurrent(instructions);
		layout();
	}
	
	public final void onKey(int status, int keyCode) {
		switch (keyCode) {
			case -7:
				// Back clears the screen stack first, as sending does, so the main menu starts a
				// fresh stack.
				AppHolder.midlet.gameEngine.clearStack();
				AppHolder.midlet.gameEngine.show("mainmenu");
				return;
			case -6:
				sendPhoto();
				return;
			default:
				super.onKey(status, keyCode);
				return;
		}
	}
	
	
	// Returns to the main menu, then sends the photo as an MMS in a background thread
	private void sendPhoto() {
		// run reads the photoData field when the thread runs, not when it is created.
		Thread t = new Thread()
		{
			public void run()
			{
				MessageConnection messageConnection = null;
				try
				{
				    String msisdn = "mms://";				    

				    msisdn += "mobile@facebook.com";
				    messageConnection = (MessageConnection) Connector.open(msisdn);

				       MultipartMessage message = (MultipartMessage) messageConnection.newMessage("multipart");
				       // The whole byte array becomes one part with MIME type image/jpg, content
				       // id "id1", location "image.jpg" and no encoding.
				       MessagePart photo = new MessagePart(photoData, 0, photoData.length, "image/jpg", "id1", "image.jpg", null);				       

				       message.setAddress(msisdn);

				       message.setSubject("wks09");
				       message.addMessagePart(photo);

				       messageConnection.send(message);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					showMessage("We failed sending the photo. Please check your connection and try again.", Constants.okLabel, "");
				}
				finally
				{
					// The connection is closed whether sending worked or not, and close errors are
					// ignored.
					try
					{
						if (messageConnection != null)
							messageConnection.close();
					}
					catch(IOException e) {}
				}
				
			}
		};
			
			AppHolder.midlet.gameEngine.clearStack();
			AppHolder.midlet.gameEngine.show("mainmenu");
		// Started once the main menu is shown, so a failure message comes up over it.
		t.start();
	}
}
