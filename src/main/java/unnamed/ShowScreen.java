/*
 * A single-panel screen that shows fixed descriptive text about the show. The constructor finds
 * the text child and sets the back soft key and the screen names. onLoad fills in the text, lays
 * the screen out and focuses the text. getPanel supplies the title image from the cache.
 */
package unnamed;

import com.veltenia.wks.MIDlet;

public final class ShowScreen extends ComponentContainer implements PanelProvider {
    private GprsScreen showText;
    private ImageCache loader;
    public ShowScreen(MIDlet midlet, ImageCache imageCache) {
        super(midlet);
        // The cast requires findChild to return a GprsScreen, and onLoad uses it without a null
        // check.
        this.showText = (GprsScreen) findChild(GprsScreen.class);
        rightLabel = Constants.backLabel;
        setNames(new String[] {"show"}, new String[] {"show"});
        this.loader = imageCache;
    }

    public void onLoad() {
        super.onLoad();
        showText.label = "Who Killed Summer? is a fusion of drama and a real-time reality tv style show all wrapped up in a multi-layered and immersive social media world.<br><br>The dramatic conceit sees 6 hot young music lovers from across Europe brought together by Brightline Mobile for the summer of their lives. They'll attend the hottest gigs, the best festivals and the wildest parties, capturing content on their mobiles, whilst a film crew record every intimate moment in high definition.";
        // Layout runs after the label is set, so the text is measured with its content.
        layout();
        setCurrent(showText);
    }

    public TiledImage getPanel() {
        return loader.getImage("show_title");
    }
}
