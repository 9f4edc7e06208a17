/*
 * Error screen with one GprsScreen child reused or created via the shared pool, no header, an
 * empty left label and a back label.
 */
package unnamed;

import com.veltenia.wks.MIDlet;

public final class GprsErrorScreen extends ComponentContainer {
  private GprsScreen messageText;
  public static Class messageTextClass;
  
	public GprsErrorScreen(MIDlet midlet) {
		super(midlet);
		setNames(new String[] {"gprserror"}, new String[] {"ge"});
		Class aclass = messageTextClass;
		if (aclass == null) {
			try {
				aclass = Class.forName("unnamed.GprsScreen");
			}
			catch(ClassNotFoundException classnotfoundexception) {
				throw new NoClassDefFoundError(classnotfoundexception.getMessage());
			}
			messageTextClass = aclass;
		}
		messageText = (GprsScreen)findChild(aclass);
		hasHeader = false;
		leftLabel = "";
		rightLabel = Constants.backLabel;
	}
	
	public final void onLoad() {
		// The base load resets each child first, so the message is set again after it.
		super.onLoad();
		messageText.label = "It seems like your current GPRS service is not working. You might want to check your settings...";
	}
}
