/*
 * Episode browser made of a thumbnail strip, a caption for the selected slot and a one-item menu
 * holding "Watch Episode". The constructor finds these three children by class and scales
 * thumbnail sizes from the layout's base width. It also registers placeholder images and fills 20
 * slots with a locked image and a "not available" caption. Episode lists come from
 * ContentManager.getEpisodes, immediately or later through the Callback methods, and setEpisodes
 * copies each episode's image and name into its slot. Alerts are told apart by an Integer tag: 0
 * confirms fetching the list, and 1 confirms opening the selected video URL through
 * platformRequest.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.wks.MIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;

public final class EpisodeGuideScreen extends ComponentContainer implements Callback {
	/**
	 * These defaults are overwritten by every constructor call with eight, six and four times the
	 * base width.
	 */
	public static int smallSize = 20, mediumSize = 50, largeSize = 100;
	
	private ThumbGrid list;
	private ItemContainer menu;
	private GprsScreen caption;
	
	public ThumbSlot[] thumbs = null;
	public String[] captions = null;
	private EpisodeInfo[] episodes = null;
	private GlowTextItem watchItem;
	
	private ContentManager content;

	public static Class listClass;
	public static Class menuClass;
	public static Class captionClass;
	
	public EpisodeGuideScreen(MIDlet midlet, ImageCache imageCache, ContentManager content) {
		super(midlet);

		this.content = content;

		// set class properties
        largeSize = defaultLayout.getBaseWidth() * 8;
        mediumSize = defaultLayout.getBaseWidth() * 6;
        smallSize = defaultLayout.getBaseWidth() * 4;
		
        // Find components
		Class type;
		// The Class object is cached in a static field, so Class.forName runs once per class; a
		// missing class is rethrown as NoClassDefFoundError.
		if ((type = listClass) == null) {
			try {
				listClass = type = Class.forName("unnamed.ThumbGrid");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		list = (ThumbGrid) findChild(type);
		
		if ((type = menuClass) == null) {
			try {
				menuClass = type = Class.forName("unnamed.ItemContainer");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		menu = (ItemContainer) findChild(type, midlet.headerBar);

		if ((type = captionClass) == null) {
			try {
				captionClass = type = Class.forName("unnamed.GprsScreen");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		caption = (GprsScreen) findChild(type);
		
		setNames(new String[]{"episodeguide"}, new String[] {"epg"});

		// set properties
		this.padding = GekkoMIDlet.getScreenHeight() / 6;
		this.spacing = 0;
		this.rightEnabled = false;
		
        // Set up the thumbnails
        // put these in cache
        imageCache.putImagePath("nal", "/episode_locked.png", 0, largeSize);
        imageCache.putImagePath("nam", "/episode_locked.png", 0, mediumSize);
        imageCache.putImagePath("nas", "/episode_locked.png", 0, smallSize);

        imageCache.putImagePath("dll", "/episode_download.png", 0, largeSize);
        imageCache.putImagePath("dlm", "/episode_download.png", 0, mediumSize);
        imageCache.putImagePath("dls", "/episode_download.png", 0, smallSize);
        
        // default episode set (20 items)
		thumbs = new ThumbSlot[20];
		captions = new String[20];
		for (int i = 0; i < 20; i++) {
			thumbs[i] = new ThumbSlot(imageCache);
			thumbs[i].largeName = "nal";
			thumbs[i].mediumName = "nam";
			thumbs[i].smallName = "nas";
			captions[i] = "Not available yet...";
		}

		watchItem = new GlowTextItem("<nobr>Watch Episode</nobr>", "");
		leftLabel = "UPDATE";
		rightLabel = Constants.backLabel;
	}

	public final void onLoad() {
		super.onLoad();

		// The strip never takes focus, so the menu keeps it and onKey forwards LEFT and RIGHT to
		// the strip directly.
		list.moving = true;
		list.focusable = false;
		list.setItems(thumbs);
		
		menu.setItems(new LayoutContainer[] { watchItem });
		caption.focusable = false;

		// Caption and watch state are synced to the current selection before layout.
		onFinish();

		this.setCurrent(menu);
		layout();

		// With no episodes yet the user is asked first; a yes comes back through onAlertResult
		// with tag 0.
		if (episodes == null || episodes.length == 0)
			AppHolder.showMessage("Do you want to update the episode list?", Constants.yesLabel, Constants.noLabel, this, new Integer(0));
	}

	public final void onKey(int status, int keyCode) {
			switch (keyCode) {
			// Key -6 calls getEpisodes with true, while the dialog path and onDataReceived pass
			// false.
			case -6:
				// Update
				setEpisodes(content.getEpisodes(true, this));
				return;
			case Canvas.LEFT:
			case Canvas.RIGHT:
				list.onKeyEvent(status, keyCode);
				return;
			default:
				super.onKey(status, keyCode);
				return;
		}
	}

	public final void onFinish() {
		caption.label = captions[list.selected];
		// Watch is disabled when there is no list, when the selection lies past its end, or when
		// the episode has no video URL, e.g. with 5 episodes and slot 7 selected.
		if (episodes == null || list.selected >= episodes.length || episodes[list.selected].videoUrl == null) {
			watchItem.enabled = false;
		} else {
			watchItem.enabled = true;
		}
	}

	public final void onDataReceived() {
		setEpisodes(content.getEpisodes(false, this));
	}

	public final void onResume() {
		// With the menu current, the mature-content warning is shown only for a selection inside
		// the list, tagged 1 for onAlertResult.
		if (this.current == menu) {
			//Start video
			if (episodes != null && list.selected < episodes.length) {
				AppHolder.showMessage("Some episodes of Who Killed Summer? contain themes of a mature nature. It is entirely fictional but should be restricted to viewing by individuals over the age of 16. The videos are between 3-8 min long and therefore use a lot of data traffic. If you are unsure about the cost, check the data tariff with your operator.",
						Constants.okLabel, Constants.cancelLabel, this, new Integer(1));
			}
		} else {
			super.onResume();
		}
	}

	private void setEpisodes(EpisodeInfo[] episodes) {
		this.episodes = episodes;
		
		if (episodes != null) {
			for (int i = 0; i < episodes.length && i < this.thumbs.length; i++ ) {
				// Try caching the big image - if we can't get it use some place holders
				if (content.getImage(this, episodes[i].imageUrl, largeSize, true) == null) {
					thumbs[i].largeName = "dll";
					thumbs[i].mediumName = "dlm";
					thumbs[i].smallName = "dls";
				} else {
					thumbs[i].largeName = "large:" + episodes[i].imageUrl;
					thumbs[i].mediumName = "medium:" + episodes[i].imageUrl;
					thumbs[i].smallName = "small:" + episodes[i].imageUrl;
				}
				
				captions[i] = episodes[i].name;
			}
			
			onFinish();
			
			// Asks for a repaint so the new thumbnails and captions appear.
			AppHolder.midlet.updateCurrentScreen();

			// Stop animation
			if (DialogCanvas.dialog.parent == this) {
				AppHolder.midlet.gameEngine.closeIf("animation");
			}
		} else {
			// A null list is still stored, but slots and captions keep their previous contents.
			AppHolder.midlet.gameEngine.replacePanel("animation", null);
		}
	}

	public final void onAlertResult(Object tag, int result) {
		// Only result 1 counts as a yes; any other result leaves the screen as it is.
		if (result == 1) {
			switch (((Integer) tag).intValue()) {
			case 0:
				setEpisodes(content.getEpisodes(false, this));
				break;
			case 1:
				try {
					// platformRequest returning true means the MIDlet must exit before the URL can
					// be handled, so the app destroys itself; ConnectionNotFoundException is
					// ignored.
					if (AppHolder.midlet.platformRequest(episodes[list.selected].videoUrl)) {
						AppHolder.midlet.destroyApp(false);
						AppHolder.midlet.notifyDestroyed();
					}
				} catch (ConnectionNotFoundException ex) {
					// nothing
				}
				break;
			}
		}
	}

	public final void onFailure() {
		AppHolder.midlet.gameEngine.closeIf("animation");
		AppHolder.midlet.gameEngine.show("gprserror");
	}
}
