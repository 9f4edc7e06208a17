package unnamed;

/**
 * Loads glyphs on demand. No font loads one here, so BaseComponent reports every problem itself.
 */
public final class GlyphCache {
}
