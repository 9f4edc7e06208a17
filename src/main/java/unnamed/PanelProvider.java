/*
 * Declares a single method that returns a TiledImage panel.
 */
package unnamed;

public interface PanelProvider {

    public TiledImage getPanel();
}
