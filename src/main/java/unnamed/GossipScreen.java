/*
 * Lists feed entries in an ItemContainer child: on load it builds a ReadMoreItem per cached
 * "GOSSIP" entry, or shows the midlet's update hint when none are cached. Key -6 requests a fresh
 * feed with this screen as callback, showing the "animation" panel while none is ready;
 * onDataReceived and onFailure then close it and switch panels. On resume, a selected entry with a
 * url is opened through the platform.
 */
package unnamed;

import com.veltenia.wks.MIDlet;

import javax.microedition.io.ConnectionNotFoundException;

public final class GossipScreen extends ComponentContainer implements Callback, PanelProvider{
	private ItemContainer gossipView;
    private ContentManager gossipData;
    /**
     * Entries from the content manager; null means none cached or loaded yet.
     */
    private AnimationFrame[] gossipItems;
    private ImageCache resources;
    private LayoutContainer defaultItem;
    public static Class gossipViewClass;

    public GossipScreen(MIDlet midlet, ImageCache r, ContentManager data) {
      super(midlet);
      gossipData = data;
      defaultItem = midlet.updateHint;

      // The Class lookup is done once and kept in a static field for later instances.
      Class cls = gossipViewClass;

      if (cls == null)
      {
          try
          {
            cls = Class.forName("unnamed.ItemContainer");
          }
          catch (ClassNotFoundException classnotfoundexception)
          {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
          }
          gossipViewClass = cls;
      }

      // The list widget uses the midlet's menuBar style.
      gossipView = (ItemContainer)findChild(cls, midlet.menuBar);
      setNames(new String[] {
        "gossip"
      }, new String[] {
        "gossip"
      });
      leftLabel = "UPDATE";
      rightLabel = Constants.backLabel;
      resources = r;
    }
    
    public final void onLoad() {
      super.onLoad();
      // super.onLoad has already laid out the children, so layout runs again after the items are
      // filled.
      gossipItems = gossipData.getCachedFeed("GOSSIP");
      buildItems();
      layout();
      setCurrent(gossipView);
    }
    
    public final void onKey(int code, int k) {
      switch (k) {
        case -6:
          loadGossip("GOSSIP");
          break;
        default:
          super.onKey(code, k);
          break;
      }
    }
    
    public final void onResume() {
      ReadMoreItem readmoreitem;
      if (current == gossipView && (gossipView.getSelectedItem() instanceof ReadMoreItem)) {
        readmoreitem = (ReadMoreItem)gossipView.getSelectedItem();
        // When platformRequest returns true, the app is destroyed and reports itself destroyed.
        if (readmoreitem.url != null) {
          try {
            if (AppHolder.midlet.platformRequest(readmoreitem.url)) {
              AppHolder.midlet.destroyApp(false);
              ((javax.microedition.midlet.MIDlet)AppHolder.midlet).notifyDestroyed();
            }
          } catch(ConnectionNotFoundException connectionnotfoundexception) { }
        }
      }
      super.onResume();
    }
    
    private void loadGossip(String s) {
      // A null result means the feed is not ready, so the animation panel is shown until the
      // callback arrives.
      gossipItems = gossipData.getFeed(this, s, true);
      if (gossipItems == null)
        AppHolder.midlet.gameEngine.replacePanel("animation", null);
    }
    
    /**
     * Switches panels only when the dialog's parent is this screen.
     */
    public final void onDataReceived() {
      gossipItems = gossipData.getFeed(this, "GOSSIP", false);
      if (DialogCanvas.dialog.parent == this) {
        AppHolder.midlet.gameEngine.closeIf("animation");
        AppHolder.midlet.gameEngine.show("gossip");
        AppHolder.midlet.gameEngine.truncateStack(-1);
      }
    }
    
    private void buildItems() {
      if (gossipItems != null) {
        LayoutContainer menuitems[] = new LayoutContainer[gossipItems.length];
        for (int i = 0; i < gossipItems.length; i++)
          menuitems[i] = new ReadMoreItem(gossipItems[i].timestamp, gossipItems[i].text, gossipItems[i].url);

        gossipView.setItems(menuitems);
      }
      else {
        // Shows the single update-hint item when no entries exist.
        gossipView.setItems(new LayoutContainer[] { defaultItem });
      }
    }
    
    public final TiledImage getPanel() {
      return resources.getImage("gossip_title");
    }
    
    public final void onFailure() {
      AppHolder.midlet.gameEngine.closeIf("animation");
      AppHolder.midlet.gameEngine.show("gprserror");
    }
}
