/*
 * A character profile screen that shows a biography, a portrait and a list of feed items under the
 * heading "Latest Gossip". onMessage sets the character index, and onLoad uses it to fill the
 * biography label and to build the list from the cached feed stored under "CHARACTER:<index>". Key
 * -6 asks the content manager for a fresh copy of that feed and shows the "animation" panel while
 * the request runs. onDataReceived or onFailure then closes that panel and shows the result or an
 * error. The portrait is chosen lazily and released on pause.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.wks.MIDlet;

import javax.microedition.io.ConnectionNotFoundException;

public final class CharacterScreen extends ComponentContainer implements Callback, PanelProvider
{
	    private GprsScreen bioText;
	    private GprsScreen feedHeading;
	    private ItemContainer feedList;
	    private ContentManager dataSource;
	    private ImageCache imageSource;
	    private TiledImage portraitImage;
	    private int characterIndex;
	    private AnimationFrame feedItems[];
	    private LayoutContainer updateHint;

    
    
    public CharacterScreen(MIDlet midlet, ImageCache imagecache, ContentManager contentmanager)
    {
        super(midlet);
        portraitImage = null;
        dataSource = contentmanager;
        imageSource = imagecache;
        updateHint = midlet.updateHint;
        bioText = (GprsScreen)findChild(GprsScreen.class);
        feedHeading = (GprsScreen)findChild(GprsScreen.class, midlet.softBar);
        feedList = (ItemContainer)findChild(ItemContainer.class, midlet.menuBar);
        bioText.defaultMarginTop = GekkoMIDlet.getBarHeight();
        bioText.defaultMarginRight = GekkoMIDlet.getSideMargin();
        feedHeading.defaultMarginTop = GekkoMIDlet.getBarHeight();
        feedHeading.defaultMarginRight = GekkoMIDlet.getSideMargin();
        setNames(new String[] { "bio" }, new String[] { "bio" });
        leftLabel = "UPDATE";
        rightLabel = Constants.backLabel;
    }
    public final void onKey(int i, int j)
    {
        switch(j)
        {
        case -6:
            // The key string must match the one onLoad and onDataReceived read from the cache, or
            // the refreshed feed would never be shown.
            loadFeed((new StringBuffer("CHARACTER:")).append(characterIndex).toString());
            break;

        default:
            super.onKey(i, j);
            break;
        }
    }
    
    public final void onResume()
    {
        if(current == feedList && feedList.getSelectedItem() instanceof ReadMoreItem)
        {
            ReadMoreItem item = (ReadMoreItem)feedList.getSelectedItem();
            if(item.url != null)
                try
                {
                    // In MIDP, platformRequest returns true when the MIDlet has to exit before the
                    // platform can serve the request, so the application shuts itself down. If no
                    // connection can be made, the exception is dropped and the screen simply
                    // resumes.
                    if(AppHolder.midlet.platformRequest(item.url))
                    {
                        AppHolder.midlet.destroyApp(false);
                        AppHolder.midlet.notifyDestroyed();
                    }
                }
                catch(ConnectionNotFoundException e) { }
        }
        super.onResume();
    }
    
    private void loadFeed(String feedId)
    {	
    	feedItems = dataSource.getFeed(this, feedId, true);
    	// With refresh true, getFeed skips its cache, queues this screen as a callback and returns
    	// null. The loading animation therefore replaces the panel until onDataReceived or
    	// onFailure runs.
    	if(feedItems == null)
    		AppHolder.midlet.gameEngine.replacePanel("animation", null);
    }
    
    public final void onDataReceived()
    {
    	feedItems = dataSource.getCachedFeed((new StringBuffer("CHARACTER:")).append(characterIndex).toString());
    	// The reply is acted on only while this screen owns the dialog. If it does not, the feed
    	// is still cached, and the next onLoad reads it again.
    	if(DialogCanvas.dialog.parent == this)
    	{	
    		AppHolder.midlet.gameEngine.closeIf("animation");
    		AppHolder.midlet.gameEngine.show("bio");
    		AppHolder.midlet.gameEngine.truncateStack(-1);
    	}
    }
    
    private void buildItems()
    {
        if(feedItems != null)
        {
            // Each feed entry becomes one ReadMoreItem. When no feed is cached, the list holds
            // only the shared update hint.
            LayoutContainer items[] = new LayoutContainer[feedItems.length];
            for(int i = 0; i < feedItems.length; i++)
                items[i] = new ReadMoreItem(feedItems[i].timestamp, feedItems[i].text, feedItems[i].url);
            feedList.setItems(items);
        } else
        {
            feedList.setItems(new LayoutContainer[] { updateHint });
        }
    }
    
    public final void onMessage(String panelName, Object savedState, Object data)
    {
        super.onMessage(panelName, savedState, data);
        // A payload that is not an Integer leaves the previous character index in place.
        if(data != null && data instanceof Integer)
            characterIndex = ((Integer)data).intValue();
    }
    
    public final TiledImage getPanel()
    {
        if(portraitImage == null)
        {
            String suffixes[] = {
                "_l", "_m", "_s"
            };
            for(int i = 0; i < suffixes.length; i++)
            {
                // The large, medium and small variants are tried in that order, and the loop stops
                // at the first one shorter than half the screen minus half the spinner. For
                // example, on a 320-pixel screen with a 40-pixel spinner the limit is 140, so a
                // 180-pixel "_l" image is skipped and a 120-pixel "_m" image is kept. If no
                // variant fits, the small one is used.
                portraitImage = imageSource.getImage((new StringBuffer(String.valueOf(Labels.names[characterIndex]))).append(suffixes[i]).toString());
                if(portraitImage.getHeight() < GekkoMIDlet.getScreenHeight() / 2 - SpinnerScreen.spinnerSize() / 2)
                    break;
            }

        }
        return portraitImage;
    }
    
    public final void onLoad()
    {
        super.onLoad();
        bioText.label = Labels.bios[characterIndex];
        feedHeading.label = "Latest Gossip";
        feedItems = dataSource.getCachedFeed((new StringBuffer("CHARACTER:")).append(characterIndex).toString());
        buildItems();
        setCurrent(feedHeading);
        layout();
    }
    
    public final void onPause()
    {
        super.onPause();
        // Clearing the portrait means the next getPanel picks and loads it again instead of
        // holding the image while paused.
        portraitImage = null;
    }
    
    public final void onFailure()
    {
    	// A failed request closes the loading animation if it is open and shows the connection
    	// error panel instead.
    	AppHolder.midlet.gameEngine.closeIf("animation");
    	AppHolder.midlet.gameEngine.show("gprserror");
    }
}
