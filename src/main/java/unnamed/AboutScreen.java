/*
 * Shows the entries of the "ABOUT" feed as a list of ReadMoreItem rows, or a single default item
 * when no feed is held. Key -6 asks the ContentManager for a fresh feed. The manager reports back
 * through onDataReceived or onFailure, which close the "animation" panel and show either this
 * screen or "gprserror". Resuming while an entry with a URL is selected hands that URL to the
 * platform.
 */
package unnamed;

import com.veltenia.wks.MIDlet;

import javax.microedition.io.ConnectionNotFoundException;

final public class AboutScreen extends ComponentContainer implements Callback,
		PanelProvider {

	private ItemContainer list;

	private ContentManager content;

	private AnimationFrame[] feedItems;

	private ImageCache images;

	private LayoutContainer defaultItem;

	public AboutScreen(MIDlet midlet, ImageCache images,
			ContentManager content) {
		super(midlet);
		this.content = content;
		defaultItem = midlet.updateHint;
		list = (ItemContainer) findChild(ItemContainer.class, midlet.menuBar);
		setNames(new String[] { "about" }, new String[] { "about" });

		this.leftLabel = "UPDATE";
		this.rightLabel = Constants.backLabel;
		this.images = images;
	}

	public final void onLoad() {
		super.onLoad();

		// Only the cached copy is read here; a network fetch happens just on key -6, so this load
		// can end up showing defaultItem.
		feedItems = content.getCachedFeed("ABOUT");

		buildItems();
		layout();
		setCurrent(list);
	}

	public final void onKey(int keyState, int key) {
		switch (key) {
		case -6:
			loadFeed("ABOUT");
			return;
		default:
			super.onKey(keyState, key);
		}
	}

	public final void onResume() {
		if (current == list && list.getSelectedItem() instanceof ReadMoreItem) {
			ReadMoreItem item = (ReadMoreItem) list.getSelectedItem();
			if (item.url != null) {
				try {
					// Under MIDP a true result means the request is served only after the MIDlet
					// exits, so the app destroys itself here.
					if (AppHolder.midlet.platformRequest(item.url)) {
						AppHolder.midlet.destroyApp(false);
						AppHolder.midlet.notifyDestroyed();
					}
				} catch (ConnectionNotFoundException e) {
				}
			}
		}
		super.onResume();
	}

	private void loadFeed(String feedId) {
		feedItems = content.getFeed(
				this, feedId, true);
		// When getFeed returns null, the "animation" panel stands in until onDataReceived or
		// onFailure closes it.
		if (feedItems == null) {
			AppHolder.midlet.gameEngine.replacePanel("animation", null);
		}
	}

	public final void onDataReceived() {
		feedItems = content.getFeed(
				this, "ABOUT", false);
		if (DialogCanvas.dialog.parent == this) {
			AppHolder.midlet.gameEngine.closeIf("animation");
			AppHolder.midlet.gameEngine.show("about");
			AppHolder.midlet.gameEngine.truncateStack(-1);
		}
	}

	private void buildItems() {
		if (feedItems != null) {
			LayoutContainer[] children = new LayoutContainer[feedItems.length];
			for (int i = 0; i < feedItems.length; i++) {
				children[i] = new ReadMoreItem(feedItems[i].timestamp,
						feedItems[i].text, feedItems[i].url);
			}
			list.setItems(children);
		} else {
			list.setItems(new LayoutContainer[] { defaultItem });
		}
	}

	public final TiledImage getPanel() {
		return images.getImage("about_title");
	}

	public final void onFailure() {
		AppHolder.midlet.gameEngine.closeIf("animation");
		AppHolder.midlet.gameEngine.show("gprserror");
	}
}
