/*
 * Main menu screen that pairs a list of text items with a panel of per-entry images. The
 * constructor finds both child panels, picks the item list by whether the game engine knows
 * "camera", and registers three sizes of each image. onShow hands the image sets, the remembered
 * selection and the items to the panels, loads the images and lays out. The selection comes in
 * through onMessage and goes out through saveState, and onResume acts on whichever panel has
 * focus.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.wks.MIDlet;

import javax.microedition.lcdui.Canvas;

public final class CharacterSelectScreen extends ComponentContainer {
	private GlowTextItem[] menuEntries;
	private ThumbGrid bioPanel;
	private ItemContainer selectorPanel;
	private int selectedIndex = 0;
	private ThumbSlot[] imageSets;
	private TiledImage[] heldImages;

  public static Class bioPanelClass;
public static Class selectorClass;

	public CharacterSelectScreen(MIDlet midlet, ImageCache imageCache) {
		super(midlet);
		// Each Class object is looked up by name once and cached in a static field shared by all
		// instances; a missing class becomes NoClassDefFoundError.
		Class bioPanelClass = CharacterSelectScreen.bioPanelClass;

		if (bioPanelClass == null) {
			try {
				bioPanelClass = Class.forName("unnamed.ThumbGrid");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			CharacterSelectScreen.bioPanelClass = bioPanelClass;
		}

		this.bioPanel = (ThumbGrid)findChild(bioPanelClass);
		Class selectorClass = CharacterSelectScreen.selectorClass;

    if (selectorClass == null) {
      try {
	selectorClass = Class.forName("unnamed.ItemContainer");
      } catch (ClassNotFoundException ex) {
	throw new NoClassDefFoundError(ex.getMessage());
      }
      CharacterSelectScreen.selectorClass = selectorClass;
    }

    this.selectorPanel = ((ItemContainer)findChild(selectorClass, midlet.headerBar));
		if (midlet.gameEngine.findPanel("camera") != null) {
			this.menuEntries = createMenuEntries(Labels.menuTitles, Labels.menuKeys);
		} else {
			this.menuEntries = createMenuEntries(Labels.menuTitlesAlt, Labels.menuKeysAlt);
		}

		this.imageSets = createImageSets(imageCache);
		this.setNames(new String[]{"mainmenu"}, new String[]{"mm"});
    prompt = Constants.quitLabel;
		// Padding is a sixth of the screen height, e.g. 53 on a 320-pixel screen.
		super.padding = GekkoMIDlet.getScreenHeight() / 6;
		super.spacing = 0;
		super.rightEnabled = false;
	}


	private static GlowTextItem[] createMenuEntries(String[] labels, String[] keys) {
		GlowTextItem[] entries = new GlowTextItem[labels.length];

		for (int i = 0; i < labels.length; i++) {
			// keys must have at least as many entries as labels.
			entries[i] = new GlowTextItem(labels[i], keys[i]);
		}

		return entries;
	}

	public final void onMessage(String panelName, Object savedState, Object data) {
		super.onMessage(panelName, savedState, data);

		// Only an Integer changes the selection, which onShow later gives to the bio panel.
		if (savedState != null && savedState instanceof Integer) {
			selectedIndex = ((Integer)savedState).intValue();
		}
	}

	private static ThumbSlot[] createImageSets(ImageCache imageCache) {
		ThumbSlot[] imageSets = new ThumbSlot[Labels.names.length];

		for (int i = 0; i < imageSets.length; i++) {
			// Each name X gets keys X_s, X_m and X_l, all pointing at /x_big.png, with sizes 4, 6
			// and 8 times the default base width.
			imageCache.putImagePath(new StringBuffer(String.valueOf(Labels.names[i])).append("_s").toString(), new StringBuffer("/").append(Labels.names[i].toLowerCase()).append("_big.png").toString(), 0, ComponentContainer.defaultLayout.getBaseWidth() * 4);
			imageCache.putImagePath(new StringBuffer(String.valueOf(Labels.names[i])).append("_m").toString(), new StringBuffer("/").append(Labels.names[i].toLowerCase()).append("_big.png").toString(), 0, ComponentContainer.defaultLayout.getBaseWidth() * 6);
			imageCache.putImagePath(new StringBuffer(String.valueOf(Labels.names[i])).append("_l").toString(), new StringBuffer("/").append(Labels.names[i].toLowerCase()).append("_big.png").toString(), 0, ComponentContainer.defaultLayout.getBaseWidth() * 8);
			ThumbSlot imageSet;
			(imageSet = new ThumbSlot(imageCache)).smallName = new StringBuffer(String.valueOf(Labels.names[i])).append("_s").toString();
			imageSet.mediumName = new StringBuffer(String.valueOf(Labels.names[i])).append("_m").toString();
			imageSet.largeName = new StringBuffer(String.valueOf(Labels.names[i])).append("_l").toString();
			imageSets[i] = imageSet;
		}

		return imageSets;
	}

	public final void onShow() {
		super.onShow();
		this.bioPanel.setItems(this.imageSets);
		this.bioPanel.selected = this.selectedIndex;
		this.selectorPanel.setItems(this.menuEntries);
		this.setCurrent(this.bioPanel);
		this.loadImages();
		this.layout();
	}

	public final void onDestroy() {
		super.onDestroy();
	}

	private void loadImages() {
		// Holds three images per set in large, medium, small order, then the logo and the
		// background in the last two slots. Four sets give 14 entries, with the logo at 12 and bg
		// at 13.
		this.heldImages = new TiledImage[this.imageSets.length * 3 + 2];

		for (int i = 0; i < this.imageSets.length; ++i) {
			this.heldImages[3 * i] = this.imageSets[i].getLarge();
			this.heldImages[3 * i + 1] = this.imageSets[i].getMedium();
			this.heldImages[3 * i + 2] = this.imageSets[i].getSmall();
		}

		this.heldImages[this.heldImages.length - 1] = ((MIDlet) AppHolder.midlet).images.getImage("bg");
		this.heldImages[this.heldImages.length - 2] = ((MIDlet) AppHolder.midlet).images.getImage("logo");
	}

	public final void onKey(int key, int keyState) {
		switch (keyState) {
			// Left and right go straight to the bio panel; others get the container's
			// handling.
			case Canvas.LEFT:
			case Canvas.RIGHT: {
				this.bioPanel.onKeyEvent(key, keyState);
				break;
			}

			default: {
				super.onKey(key, keyState);
				break;
			}
		}
	}

	public final void onResume() {
		if (super.current == this.selectorPanel) {
			// The selector switches to the screen named by the chosen item's label; the bio panel
			// opens "bio" with its selected index.
			AppHolder.midlet.gameEngine.dispatch(((GlowTextItem) this.selectorPanel.getSelectedItem()).label);
		} else if (super.current == this.bioPanel) {
			AppHolder.midlet.gameEngine.show("bio", new Integer(this.bioPanel.selected));
		} else {
			super.onResume();
		}
	}

	public final Object saveState() {
		// Mirrors onMessage: the Integer saved here is the kind that onMessage accepts back.
		return new Integer(this.bioPanel.selected);
	}


}
