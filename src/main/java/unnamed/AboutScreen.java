package unnamed;

import com.veltenia.wks.MIDlet;

import javax.microedition.io.ConnectionNotFoundException;

final public class AboutScreen extends ComponentContainer implements Callback,
		PanelProvider {

	private ItemContainer list;

	private ContentManager animationLoader;

	private AnimationFrame[] animations;

	private ImageCache strings;

	private LayoutContainer defaultItem;

	public AboutScreen(MIDlet midlet, ImageCache strings,
			ContentManager stateManager) {
		super(midlet);
		this.animationLoader = stateManager;
		defaultItem = midlet.updateHint;
		list = (ItemContainer) findChild(ItemContainer.class, midlet.menuBar);
		setNames(new String[] { "about" }, new String[] { "about" });

		this.leftLabel = "UPDATE";
		this.rightLabel = Constants.backLabel;
		this.strings = strings;
	}

	public final void onLoad() {
		super.onLoad();

		animations = animationLoader.getCachedFeed("ABOUT");

		buildItems();
		layout();
		setCurrent(list);
	}

	public final void onKey(int keyState, int key) {
		switch (key) {
		case -6:
			loadAnimation("ABOUT");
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
					boolean exit = AppHolder.midlet.platformRequest(item.url);
					if (exit == true) {
						AppHolder.midlet.destroyApp(false);
						AppHolder.midlet.notifyDestroyed();
					}
				} catch (ConnectionNotFoundException e) {
				}
			}
		}
		super.onResume();
	}

	private void loadAnimation(String uri) {
		animations = animationLoader.getFeed(
				this, uri, true);
		if (animations == null) {
			AppHolder.midlet.gameEngine.replacePanel("animation", null);
		}
	}

	public final void focusPrevious() {
		animations = animationLoader.getFeed(
				this, "ABOUT", false);
		if (DialogCanvas.dialog.parent == this) {
			AppHolder.midlet.gameEngine.closeIf("animation");
			AppHolder.midlet.gameEngine.show("about");
			AppHolder.midlet.gameEngine.truncateStack(-1);
		}
	}

	private void buildItems() {
		if (animations != null) {
			LayoutContainer[] children = new LayoutContainer[animations.length];
			for (int i = 0; i < animations.length; i++) {
				children[i] = new ReadMoreItem(animations[i].timestamp,
						animations[i].text, animations[i].url);
			}
			list.setItems(children);
		} else {
			list.setItems(new LayoutContainer[] { defaultItem });
		}
	}

	public final TiledImage getPanel() {
		return strings.getImage("about_title");
	}

	public final void isLast() {
		AppHolder.midlet.gameEngine.closeIf("animation");
		AppHolder.midlet.gameEngine.show("gprserror");
	}
}
