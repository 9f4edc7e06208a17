/*
 * Shows an update message and, when the user confirms with action -6, asks the platform to open
 * the update URL. The message and URL arrive through onMessage as a two-string array and are put
 * into the GprsScreen child, found by class, when the screen loads. Under MIDP a true result from
 * platformRequest means the MIDlet must exit before the request is served, so the application then
 * destroys itself.
 */
package unnamed;

import com.veltenia.wks.MIDlet;

import javax.microedition.io.ConnectionNotFoundException;

public final class UpdateScreen extends ComponentContainer {
    private GprsScreen messageText;
    private String updateMessage;
    private String updateUrl;
    public static Class messageTextClass;

    public UpdateScreen(final MIDlet midlet) {
        super(midlet);
        // The class object is looked up by name once and kept in a static field for later
        // instances.
        Class screenClass = UpdateScreen.messageTextClass;
        if(screenClass == null) {
            try {
                screenClass = Class.forName("unnamed.GprsScreen");
            } catch(ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
            UpdateScreen.messageTextClass = screenClass;
        }
        this.messageText = (GprsScreen)this.findChild(screenClass);
        this.setNames(new String[] { "update" }, new String[] { "update" });
        this.leftLabel = Constants.okLabel;
        this.rightLabel = Constants.backLabel;
    }

    public final void onMessage(final String panelName, final Object savedState, final Object data) {
        super.onMessage(panelName, savedState, data);
        // Element 0 is the message and element 1 the URL; any other data keeps the earlier values.
        if(data != null && data instanceof String[]) {
            this.updateMessage = ((String[])data)[0];
            this.updateUrl = ((String[])data)[1];
        }
    }

    public final void onLoad() {
        super.onLoad();
        this.messageText.label = this.updateMessage;
        layout();
    }

    public final void onKey(final int keyCode, final int action) {
        switch(action) {
            case -6: {
                try {
                    // A false result or an unsupported URL leaves the screen open.
                    if(AppHolder.midlet.platformRequest(this.updateUrl)) {
                        AppHolder.midlet.destroyApp(false);
                        ((javax.microedition.midlet.MIDlet)AppHolder.midlet).notifyDestroyed();
                    }
                    break;
                } catch(ConnectionNotFoundException ex) {
                    break;
                }
            }
            default: {
                // Every other action gets the container's default handling.
                super.onKey(keyCode, action);
                break;
            }
        }
    }
}
