package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class FontCache extends BaseComponent {
    private Vector sources = new Vector();

    private Vector fonts = new Vector();

    private boolean fallbackOnly = false;

    public FontCache( SystemFontCache owner ) 
    {
        super( owner );

        // Archive fonts need at least four alpha levels.
        if ( ScreenPainter.getAlphaLevels() < 4 ) fallbackOnly = true;
    }

    public final TextTruncator getFont (int pt, int color, int modeFlags) 
    {
        if ( fallbackOnly )
            return fontProvider.getFont( pt, color, modeFlags );

        if ( pt < 0 )
            pt = fontProvider.resolveHeight( pt );

        // First check if the requested font is already cached.
        for (int i = 0; i < fonts.size(); ++i) 
        {
            // Did this font match?
            final GlyphFont font = (GlyphFont) fonts.elementAt(i);

            if ( BaseComponent.matchesFont( color, font )
                    && ( font.style & modeFlags ) == modeFlags && font.height == pt ) 
             {
                // Return the matching font.
                return font;

            }
        }

        // The requested font was not cached.
        // Load the font from one of the sources.
        if ( sources == null || sources.size() == 0 )
            return fontProvider.getFont( pt, color, modeFlags );

        return loadFont( pt, color, modeFlags );
    }

    private TextTruncator loadFont( int sizePt, int color, int modeFlags ) 
    {

        Archive source = null;

        // Select only sources matching the font modes...
        for (int i = 0; i < sources.size(); ++i) 
        {
            if ( ( ((Archive) sources.elementAt(i)).flags & modeFlags ) == modeFlags ) 
            {
                source = (Archive) sources.elementAt(i);
                break;
            }

        }

        if ( source == null ) 
        {
            source = (Archive) sources.elementAt( 0 );
        }
        final GlyphFont font = new GlyphFont( this, source, sizePt, color,
                source.flags);

        // Cache the new font.
        fonts.addElement( font );

        // Return the new font.
        return font;
    }

    public final void addSource( InputStream stream, int flags ) 
    {
        addSource( new Archive( stream ), flags );
    }

    private void addSource( Archive archive, int flags ) 
    {

        if ( fallbackOnly )
            return;

        try 
        {
            archive.load();
        } catch (IOException err) 
        {
            err.printStackTrace();
            release();
            return;
        } catch (OutOfMemoryError err) 
        {
            archive.release();
            System.gc();
            release();
            return;
        }

        archive.flags = flags;

        // Add the package to the source list.
        sources.addElement( archive );
    }

    public final void setSize( int length ) 
    {
        super.onMissingGlyph( length );
    }

    public final void release() 
    {
        super.onOutOfMemory();
        fallbackOnly = true;

        for (int i = 0; i < fonts.size(); ++i) 
        {
            // Swap the cached font for a fallback one.
            final GlyphFont font = (GlyphFont) fonts.elementAt(i);
            font
                    .setFallback( fontProvider.getFont(
                            font.height, font.color, font.style ) );
        }
    }
}
