/*
 * Draws a loading spinner: eight dots on a circle, the active dot in the first image, the two
 * behind it in the next two and all others in the fourth. A Tween supplies the active index. While
 * shown, the widget is registered as a timed task on the current screen. Each nextWakeTime call
 * restarts a finished tween, reads the index, requests a repaint and asks to run again 10 ms
 * later.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

public class SpinnerScreen extends Widget implements TimedUpdate {
	private Tween timer;
	private int activeDot = 0;
	private int dotCount = 8;
	private int dotSize = 0;
	private static TiledImage[] dotImages;
	
	public SpinnerScreen() {
		/*
		 * define tween
		 */
		this.timer = new Tween(0, 500, 0, dotCount);
		// The image array is static and replaced by every constructor call, so spinnerSize works
		// only after one instance has been built.
		dotImages = new TiledImage[4];

		for(int i=0;i< dotImages.length;i++){
			dotImages[i] = new TiledImage(GekkoMIDlet.loadImage("/dot_"+(i+1)+".png"),0,this.getActiveStyle().getBaseWidth()/3,1); 
		}
		dotSize = dotImages[0].getHeight();
	}

	public static int spinnerSize() {

		// The spinner box is four dot heights, e.g. 10 px dots give 40 px.
		return (dotImages[0].getHeight()*4);
	}

	public final int computeHeight() 
	{ 
		return dotImages[0].getHeight()*4;
	}

	public final void paintWithStyle(Graphics g, int offset, int y, int width, Viewport v) 
	{
		// selection keeps the widget's top in screen coordinates, used as the circle's reference.
		selection = this.y + y + marginTop - offset;
		
		for (int i = 0; i < dotCount; i++) {
			// Dot i sits at i*45 degrees on a radius of half the box minus half a dot, keeping
			// dots inside the box; with trig values scaled by 1000, height 40 and dot 10 give
			// radius 15, and dot 2 at 90 degrees lands at x2 15, y2 0, so dots run clockwise from
			// the top.
			int elevation = i * 360 / dotCount;
		    int y2 = TrigTable.cos(elevation) * -1 * (computeHeight()/2 - dotSize /2) / 1000;
			int x2 = (TrigTable.sin(elevation)* (computeHeight()/2 -dotSize /2)) / 1000 ;
		  
			if(activeDot == i)
				dotImages[0].draw(g,GekkoMIDlet.getScreenWidth()/2+x2,this.selection+y2+computeHeight()/2,Graphics.VCENTER|Graphics.HCENTER);
			else		
    		if( (activeDot -1) == i || (activeDot == 0 && i+1 == dotCount) )
    			dotImages[1].draw(g,GekkoMIDlet.getScreenWidth()/2+x2,this.selection+y2+computeHeight()/2,Graphics.VCENTER|Graphics.HCENTER);
    		else		
    		if( (activeDot -2) == i || (activeDot == 0 && i+2 == dotCount) || (activeDot == 1 && i+1 == dotCount) )
    			dotImages[2].draw(g,GekkoMIDlet.getScreenWidth()/2+x2,this.selection+y2+computeHeight()/2,Graphics.VCENTER|Graphics.HCENTER);
    		else
    			dotImages[3].draw(g,GekkoMIDlet.getScreenWidth()/2+x2,this.selection+y2+computeHeight()/2,Graphics.VCENTER|Graphics.HCENTER);
		}
	}
	
	public final void onShow() {
		super.onShow();
		
		// Registration here and unregistration in onHide must stay paired so no ticks run while
		// hidden.
		GekkoMIDlet.getCurrentScreen().registerTask(this);
	}
	public final void onHide() {
		super.onHide();
		
		GekkoMIDlet.getCurrentScreen().unregisterTask(this);
	}
			
	public final long nextWakeTime() {
		long result = System.currentTimeMillis();
		
		// restart the tween when it has run out
		if (timer.isFinished()) {
			timer.restart();
		} 				
		this.activeDot= timer.currentValue();
		
		AppHolder.midlet.updateCurrentScreen();
		
		// Asks to be woken 10 ms from now, so the dot index is re-read about every 10 ms.
		return result + 10;
	}

}
