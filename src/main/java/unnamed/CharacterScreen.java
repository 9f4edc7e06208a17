package unnamed;

import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.wks.MIDlet;

import javax.microedition.io.ConnectionNotFoundException;

public final class CharacterScreen extends ComponentContainer implements Callback, PanelProvider
{
	    private GprsScreen avatarPanel;
	    private GprsScreen secondaryAvatarPanel;
	    private ItemContainer animationPanel;
	    private ContentManager dataSource;
	    private ImageCache imageSource;
	    private TiledImage portraitImage;
	    private int characterIndex;
	    private AnimationFrame animationFrames[];
	    private LayoutContainer statusItem;

    
    
    public CharacterScreen(MIDlet midlet, ImageCache imagecache, ContentManager contentmanager)
    {
        super(midlet);
        portraitImage = null;
        dataSource = contentmanager;
        imageSource = imagecache;
        statusItem = midlet.updateHint;
        avatarPanel = (GprsScreen)findChild(GprsScreen.class);
        secondaryAvatarPanel = (GprsScreen)findChild(GprsScreen.class, midlet.softBar);
        animationPanel = (ItemContainer)findChild(ItemContainer.class, midlet.menuBar);
        avatarPanel.defaultMarginTop = GekkoMIDlet.getBarHeight();
        avatarPanel.defaultMarginRight = GekkoMIDlet.getSideMargin();
        secondaryAvatarPanel.defaultMarginTop = GekkoMIDlet.getBarHeight();
        secondaryAvatarPanel.defaultMarginRight = GekkoMIDlet.getSideMargin();
        setNames(new String[] { "bio" }, new String[] { "bio" });
        leftLabel = "UPDATE";
        rightLabel = Constants.backLabel;
    }
    public final void onKey(int i, int j)
    {
        switch(j)
        {
        case -6:
            loadAnimation((new StringBuffer("CHARACTER:")).append(characterIndex).toString());
            break;

        default:
            super.onKey(i, j);
            break;
        }
    }
    
    public final void onResume()
    {
        if(current == animationPanel && animationPanel.getSelectedItem() instanceof ReadMoreItem)
        {
            ReadMoreItem item = (ReadMoreItem)animationPanel.getSelectedItem();
            if(item.url != null)
                try
                {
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
    
    private void loadAnimation(String param)
    {	
    	animationFrames = dataSource.getFeed(this, param, true);
    	if(animationFrames == null)
    		AppHolder.midlet.gameEngine.replacePanel("animation", null);
    }
    
    public final void focusPrevious()
    {
    	animationFrames = dataSource.getCachedFeed((new StringBuffer("CHARACTER:")).append(characterIndex).toString());
    	if(DialogCanvas.dialog.parent == this)
    	{	
    		AppHolder.midlet.gameEngine.closeIf("animation");
    		AppHolder.midlet.gameEngine.show("bio");
    		AppHolder.midlet.gameEngine.truncateStack(-1);
    	}
    }
    
    private void focusNext()
    {
        if(animationFrames != null)
        {
            LayoutContainer aitem[] = new LayoutContainer[animationFrames.length];
            for(int i = 0; i < animationFrames.length; i++)
                aitem[i] = new ReadMoreItem(animationFrames[i].timestamp, animationFrames[i].text, animationFrames[i].url);
            animationPanel.setItems(aitem);
        } else
        {
            animationPanel.setItems(new LayoutContainer[] { statusItem });
        }
    }
    
    public final void onMessage(String panelName, Object state, Object data)
    {
        super.onMessage(panelName, state, data);
        if(data != null && data instanceof Integer)
            characterIndex = ((Integer)data).intValue();
    }
    
    public final TiledImage getPanel()
    {
        if(portraitImage == null)
        {
            String __suffixes[] = {
                "_l", "_m", "_s"
            };
            for(int i = 0; i < __suffixes.length; i++)
            {
                portraitImage = imageSource.getImage((new StringBuffer(String.valueOf(Labels.names[characterIndex]))).append(__suffixes[i]).toString());
                if(portraitImage.getHeight() < GekkoMIDlet.getScreenHeight() / 2 - SpinnerScreen.spinnerSize() / 2)
                    break;
            }

        }
        return portraitImage;
    }
    
    public final void onLoad()
    {
        super.onLoad();
        avatarPanel.label = Labels.bios[characterIndex];
        secondaryAvatarPanel.label = "Latest Gossip";
        animationFrames = dataSource.getCachedFeed((new StringBuffer("CHARACTER:")).append(characterIndex).toString());
        focusNext();
        setCurrent(secondaryAvatarPanel);
        layout();
    }
    
    public final void onPause()
    {
        super.onPause();
        portraitImage = null;
    }
    
    public final void isLast()
    {
    	AppHolder.midlet.gameEngine.closeIf("animation");
    	AppHolder.midlet.gameEngine.show("gprserror");
    }
}
