/*
 * Sets up the application and paints the frame drawn around its panels. initGame reports progress
 * at fixed checkpoints while it loads labels, registers image paths, creates the content loader
 * and adds every panel. Each checkpoint stores a percentage and repaints, and paintContent turns
 * that percentage into the loading bar. onReady builds the bar, message and footer themes from the
 * shared default layout and one font cache. paintBackground, paintHeader and paintFooter then draw
 * around each panel, choosing a tiled or a centred background by whether the current dialog is a
 * CharacterSelectScreen or sits under one.
 */
package com.veltenia.wks;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

import unnamed.AboutScreen;
import unnamed.AnimationScreen;
import unnamed.AppHolder;
import unnamed.CharacterScreen;
import unnamed.ComponentContainer;
import unnamed.ContentManager;
import unnamed.DialogCanvas;
import unnamed.EpisodeGuideScreen;
import unnamed.FontCache;
import unnamed.GossipScreen;
import unnamed.GprsErrorScreen;
import unnamed.ImageCache;
import unnamed.Labels;
import unnamed.LayoutContainer;
import unnamed.Metrics;
import unnamed.PanelNavigator;
import unnamed.PanelProvider;
import unnamed.ScreenPainter;
import unnamed.ShowScreen;
import unnamed.TextTruncator;
import unnamed.TiledImage;
import unnamed.UpdateScreen;
import unnamed.VoteScreen;
import unnamed.Constants;
import unnamed.CharacterSelectScreen;

public class MIDlet extends GekkoMIDlet
{
    // Overlap between background tiles, in pixels.
    private static final int BG_TILE_OVERLAP = 80;

    // Horizontal padding of the soft key labels.
    private static final int SKEY_PAD = 4;

    /**
     * Filled by registerImages and handed to the content loader and most screens, so it is null
     * until initGame has reached that step.
     */
    public ImageCache  images;
    
    /**
     * Created in initGame after the image cache exists, then shared by several of the screens
     * built in addPanels.
     */
    private ContentManager newsLoader;

    // Make the application bars accessible.
    public Metrics headerBar;

    public Metrics menuBar;

    public Metrics selectBar;

    public Metrics softBar;

    public Metrics infoBar;
    
    public Metrics hintBar;

    /**
     * Percentage from 0 to 100 set through setProgress; while it stays 0, paintContent shows a
     * waiting message instead of a bar.
     */
    private int loadProgress   = 0;

    public LayoutContainer updateHint;
    
    /**
     * The order matters: the loader needs the image cache from registerImages, and addPanels needs
     * both the cache and the loader.
     */
    public final void initGame () 
    {
        // Set the primary color.
        primaryColor = 0x404040;

        // Load the default labels.
        setProgress(10);
        Labels.setDefaultLabels();
        setProgress(20);
        registerImages();
        setProgress(40);
        
        // Must come after registerImages, because it receives the image cache.
        newsLoader = new ContentManager("http://feed.example/app/news.do",this,images);

        setProgress(50);
        
        addPanels();
        
        setProgress(100);
        
    }

    /**
     * Returns true for "win" even when the request throws or the platform does not ask for an
     * exit; every other handle returns false.
     */
    public final boolean checkFeature (String handle) 
    {
        // Check for the "win" command.
        if ("win".equals(handle)) 
        {
            try 
            {
                // Open a web site.
                if(platformRequest( "http://promo.example/uc/admin/40d2/" )) 
                {
                    // The platform needs the MIDlet to exit first.
                    destroyApp(false);
                    notifyDestroyed();
                }
            } catch (ConnectionNotFoundException err) {}

            // The feature was handled.
            return true;
        }

        // The command was not handled.
        return false;
    }
    
    /**
     * Starts with a fresh cache on each call; paintBackground looks up the "bg", "logo" and
     * "asphalt" keys registered here.
     */
    private void registerImages () 
    {
        // Register the image paths.
        images = new ImageCache();
        images.putImagePath("bg",     "/background.png");
        images.putImagePath("logo",   "/wkslogo.png");
        images.putImagePath("asphalt","/background_wks.png");
        images.putImagePath("gossip_title","/titel_gossip.png");
        images.putImagePath("show_title","/titel_theShow.png");
        images.putImagePath("about_title","/titel_ProductionBlog.png");
        images.putImagePath("vote_title","/vote_head.png");
    }
    
    /**
     * Changes ComponentContainer.defaultLayout before creating any Metrics from it, so every theme
     * built afterwards starts from those settings. setMessageTheme is called twice; the later call
     * receives a theme that carries the application fonts.
     */
    public final void onReady () 
    {
        
        
        // Make the default panel transparent.
        final int AS_THEME_PADDING_NORMAL       = 0xFF000000;
        final int AS_THEME_PADDING_SELECTED     = 0x00F9A11B;
        
        
        
        ComponentContainer.defaultLayout.setFillColors(AS_THEME_PADDING_NORMAL,AS_THEME_PADDING_NORMAL);
        ComponentContainer.defaultLayout.setNormalSize  (-1, 0, -1, 0);
        ComponentContainer.defaultLayout.setPosition    (-1, 0, -1, 0);
        ComponentContainer.defaultLayout.setBorderColors(AS_THEME_PADDING_SELECTED, 0);
        setMessageTheme(new Metrics(ComponentContainer.defaultLayout));
        
        // Create a font source.
        FontCache appFonts = new FontCache(super.systemFonts);
        // With flags 0, every mode test in the cache's source lookup fails except a request for
        // mode 0, so the cache falls back to its first source, which is this one. If loading
        // fails, the cache switches to system fonts.
        appFonts.addSource(getClass().getResourceAsStream("/steak.res"), 0);

        Metrics headerPanel = new Metrics(ComponentContainer.defaultLayout);
        // Integer division runs first: a base width of 18 gives 18 / 4 = 4, then 4 * 5 = 20.
        headerPanel.setState(headerPanel.getBaseWidth() / 4 * 5);
        headerPanel.skin = appFonts;
        headerPanel.setNormalSize(AS_THEME_PADDING_NORMAL, 0,AS_THEME_PADDING_NORMAL, 0);
        // Initialize the application bars.
        headerBar  = headerPanel;

        // Built from the header theme, so the soft bar inherits its fonts before its own size is
        // set.
        softBar = new Metrics(headerPanel);
        softBar.setNormalSize(AS_THEME_PADDING_SELECTED, 0,AS_THEME_PADDING_SELECTED, 0);


        Metrics menuScreen = new Metrics(ComponentContainer.defaultLayout);
        menuScreen.setFillColors(0, 0);
        menuScreen.setBorderColors(0, 0);
        menuBar      = menuScreen;

        Metrics struts = new Metrics(ComponentContainer.defaultLayout);
        struts.setNormalSize(-1, 0, -1, 0);
        selectBar      = struts;

        Metrics layoutStruts = new Metrics(ComponentContainer.defaultLayout);
        layoutStruts.setNormalSize(AS_THEME_PADDING_SELECTED, 0,AS_THEME_PADDING_SELECTED, 0);
        layoutStruts.setFillColors(0, 0);
        layoutStruts.setBorderColors(0, 0);
        infoBar = layoutStruts;
        
        // Derived from the info bar, so the hint bar keeps its zeroed fill and border colors.
        Metrics hintScreen = new Metrics(infoBar);
        hintScreen.setNormalSize(-1, 0, -1, 0);
        hintBar = hintScreen;
        // Use the application fonts for the message panel.
        Metrics fontScreen = new Metrics(ComponentContainer.defaultLayout);
        fontScreen.skin = appFonts;
        setMessageTheme(fontScreen);
        // Initialize the footer theme.
        Metrics softScreen = new Metrics(ComponentContainer.defaultLayout);
        softScreen.skin = appFonts;
        softScreen.setNormalSize(-1, 0, -1, 0);
        // paintFooter reads this theme for both its fill color and its text metrics.
        super.footerTheme = softScreen;
    }
    
    /**
     * Builds the update hint first, then loads two optional screens by reflection, then adds the
     * fixed content panels, advancing progress from 55 to 95.
     */
    private void addPanels () 
    {
        updateHint =  new LayoutContainer( "Press \"update\" to read the latest entries!",true,0);
        updateHint.setInsets( 2, 2, 0, 0 );
        updateHint.setMargins( 4, 4, GekkoMIDlet.getBarHeight(), GekkoMIDlet.getSideMargin());

        
        
        PanelNavigator gameEngine = this.gameEngine;
        // A single catch covers both reflective loads, so any exception while adding the upload
        // screen also skips the camera screen; loading continues with the main content.
        try
        {
            Class cl = Class.forName("unnamed.UploadScreen");
            gameEngine.addPanel((ComponentContainer)cl.newInstance());
            
            gameEngine.findPanel( "upload" ).attach(this, 0);
             
            cl =  Class.forName("unnamed.CameraScreen");
            
            gameEngine.addPanel((AppHolder)cl.newInstance());
        }
        catch ( Exception e ) 
        {
            e.printStackTrace();
        }
        
        // ... then main content.
        CharacterSelectScreen gameScreen = new CharacterSelectScreen(this,images);
        gameEngine.addPanel(gameScreen);
        setProgress(55);
        gameEngine.addPanel(new CharacterScreen(this,images,this.newsLoader));
        setProgress(65);
        gameEngine.addPanel(new EpisodeGuideScreen(this,images,this.newsLoader));
        setProgress(75);
        gameEngine.addPanel(new ShowScreen(this,images));
        gameEngine.addPanel(new VoteScreen(this,images,this.newsLoader));
        setProgress(85);
        AboutScreen aboutScreen =  new AboutScreen(this,images,this.newsLoader);
        
        gameEngine.addPanel(aboutScreen);
        setProgress(95);
        gameEngine.addPanel(new GossipScreen(this,images,this.newsLoader));
        gameEngine.addPanel(new AnimationScreen(this));
        gameEngine.addPanel(new UpdateScreen(this));
        gameEngine.addPanel(new GprsErrorScreen(this));
        
        
    }
    
    /**
     * Returns to the panel registered as "mainmenu".
     */
    public final void onUpdate () 
    {
        gameEngine.show( "mainmenu" );
    }
    
    /**
     * Exit is not immediate: a confirmation dialog is shown and the exit is only marked as
     * pending.
     */
    public final void requestDestroy () 
    {

        // Make the application dialog display a message.
        DialogCanvas.dialog.showMessage(
              Constants.confirmText,
              Constants.quitLabel,
              Constants.noLabel,
                gap
                );

        setExitPending(true);
    }
    
    public final void paintBackground (Graphics g, int clipY, int clipH) 
    {
        super.paintBackground(g, clipY, clipH);
        
        // The tiled background is used unless the current dialog, or its parent, is a
        // CharacterSelectScreen.
        if (! (DialogCanvas.dialog instanceof CharacterSelectScreen) &&  
               (DialogCanvas.dialog.parent == null || !(DialogCanvas.dialog.parent instanceof CharacterSelectScreen)) )
        {
            TiledImage asphaltImage = images.getImage("asphalt");
            
            // Each step is the tile size minus the overlap, and each tile is drawn shifted back by
            // half the overlap. For a 200-pixel tile, rows sit 120 pixels apart starting at -40.
            // Rows run from 0 up to clipH.
            for(int y = 0;y < clipH;y+=asphaltImage.getHeight() -BG_TILE_OVERLAP )
            {
                for(int x = 0;x < getScreenWidth();x+=asphaltImage.getWidth() -BG_TILE_OVERLAP)
                {
                    asphaltImage.draw(g,x  - (BG_TILE_OVERLAP/2), y  - (BG_TILE_OVERLAP/2),Graphics.TOP | Graphics.LEFT);
                }
        
            }
        }
        else
        {
            // The logo is drawn after the background so it appears on top; both are centred at the
            // top of the screen.
            TiledImage backgroundImage = images.getImage("bg");
            backgroundImage.draw(g,getScreenWidth() /2,0,Graphics.TOP | Graphics.HCENTER);
            TiledImage logoImage       = images.getImage("logo");
            logoImage.draw(g,getScreenWidth() /2,0,Graphics.TOP | Graphics.HCENTER);
        }
        
        
        
    }
    
    /**
     * Repaints straight away so the loading screen reflects each checkpoint reached in initGame.
     */
    private void setProgress( int progress ) 
    {
        this.loadProgress = progress;
        
        updateCurrentScreen();
    }
    
    public final void paintContent (Graphics g) 
    {
        g.setColor(0xFF000000);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
      
        // One tenth of the screen, for example 32 pixels on a 320-pixel-high screen; this sets
        // both the bar height and the font size.
        final int ROW_HEIGHT = getScreenHeight() / 10;
        // Font for the loading texts.
        TextTruncator font = systemFonts.getFont( ROW_HEIGHT, 0xFFFFFFFF, 1 );
        
        if ( loadProgress > 0 )
        {
           // Multiplying before dividing keeps precision: a 240-pixel screen at 55 percent gives
           // 240 * 55 / 100 = 132 pixels.
           final int PROGRESS_WIDTH = getScreenWidth() * loadProgress / 100;
          // Paint the progress bar foreground.
           g.setColor(0xFFFFFFFF);
           g.fillRect(0, 0, PROGRESS_WIDTH, ROW_HEIGHT);

           // Paint the progress text.
           font.drawText(g,"Loading..." , 3, ROW_HEIGHT + 3,
                   Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            font.drawText(g,"Please Wait..." ,getScreenWidth() /2, getScreenHeight() /2,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
    
    /**
     * Returns the height the panel should reserve for its header, or 0 for panels without a title
     * image.
     */
    public final int paintHeader (Graphics g, AppHolder panel)
    {
        int ret = 0;
        // Panels with a title image get a header.
        if (panel instanceof PanelProvider || panel.parent instanceof PanelProvider) 
        {
            // Find the panel's title image.
            final TiledImage title = (panel instanceof PanelProvider) ? ( (PanelProvider) panel).getPanel() : ( (PanelProvider) panel.parent).getPanel();
            ret = title.getHeight();
            // Limits painting to the header strip, so the background drawn next stays inside the
            // title area.
            int clip[] = {
                             0,0,getScreenWidth(),ret
            };
            ScreenPainter.pushClipArray(g, clip);
            // Draw the title background.
            paintBackground(g, 0,ret);

            // Screens that get a dark gradient over the title.
            final boolean gradientOver = panel.parent instanceof AboutScreen ||
                                         panel.parent instanceof CharacterScreen ||
                                         panel.parent instanceof GossipScreen ||
                                         panel.parent instanceof VoteScreen;
            // Only character panels, or panels whose parent is one, centre their title; every
            // other title is drawn from the left edge.
            final boolean center = ( panel instanceof CharacterScreen || panel.parent instanceof CharacterScreen );

            // Draw the title image.
            if(center)
            {
                    title.draw(g, getScreenWidth() /2, 0, Graphics.TOP|Graphics.HCENTER);
            }
            else
            {
                title.draw(g, 0,0, Graphics.TOP|Graphics.LEFT);
            }
            
            if( gradientOver )
            {
                ScreenPainter.drawPanel(g, 0,0,getScreenWidth(),ret, 0xAA000000, 0x00000000, false, true );
            }
            // Matches the push above; without it, the header clip would stay in force for later
            // painting.
            ScreenPainter.popClip(g);
            
            // A panel shown over another one reports no header height.
            if (panel.parent != null) 
            {
                ret = 0;
            } 
        }
        return ret;
    }
    
    public final int paintFooter (Graphics g, String left, String right) 
    {
        // In compact mode no footer is drawn and no height is reserved.
        if (isCompactActive()) 
        {
            return 0;
        }
        
        // Use the application footer theme.
        g.setColor(super.footerTheme.getFillColor(true));

        // Draw the footer background.
        final TextTruncator metrics = super.footerTheme.getMetrics(false);
        // The footer is exactly one line of footer text high.
        final int RENDER_HEIGHT = metrics.height;
        
        final int AS_THEME_BOTBAR_TOP     = 0x262626;
        final int AS_THEME_BOTBAR_BOTTOM     = 0xFF000000;
        
        ScreenPainter.drawGradient(
            g, 0, getScreenHeight() - RENDER_HEIGHT,
                getScreenWidth(), RENDER_HEIGHT, AS_THEME_BOTBAR_TOP, AS_THEME_BOTBAR_BOTTOM
        );
        // Draw the footer labels.
        final String[] labels = fitLabels(left, right, metrics);
        // SKEY_PAD insets the left label from the left edge and the right label from the right
        // edge by the same amount.
        metrics.drawText(g,labels[0], SKEY_PAD, getScreenHeight()- RENDER_HEIGHT, Graphics.TOP | Graphics.LEFT);
        metrics.drawText(g,labels[1], getScreenWidth() - SKEY_PAD, getScreenHeight()- RENDER_HEIGHT, Graphics.TOP | Graphics.RIGHT);
        // Return the footer height.
        return RENDER_HEIGHT;
    }
    
    
}
