/*
 * Draws a row of thumbnails as a carousel, with the selected item in the middle and the others
 * offset sideways by the sine of their angle on a circle. Key and pointer input go through
 * handleEvent, which changes selected, starts the tween and registers the widget as a timed task.
 * nextWakeTime then copies the tween into angle every 20 ms and asks for a repaint until angle is
 * 0. setItems must run before any painting or input, since it builds the tween and all the
 * geometry.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A carousel of items that spins to the left or right on key presses and pointer releases. The selected item is drawn in the
 * middle, the others are placed around it on a circle.
 */
public class ThumbGrid extends Widget implements TimedUpdate
{
	private Tween timer;

	/**
	 * Spin offset in degrees taken from the tween, negated after event 5; 0 means the carousel is
	 * at rest.
	 */
	private int angle;

	/**
	 * Last code passed to handleEvent; nextWakeTime reads it to pick the spin direction.
	 */
	private int event;

	private int itemHeight;

	private int itemWidth;

	private ThumbSlot[] items;

	private int radius;

	public int selected = 0;

	private int halfCount;

	private int stepAngle;

	public boolean moving = false;

	public final void resetState()
	{
		super.resetState();
		moving = false;
	}

	/**
	 * Set the items that the carousel will show.
	 * 
	 * @param items
	 *            the items to show
	 */
	public final void setItems(ThumbSlot[] items)
	{

		this.items = items;
		this.halfCount = items.length;

		// Both branches give items.length / 2 under integer division, e.g. 7 items give 3 and 8
		// give 4.
		if (halfCount % 2 == 0)
			this.halfCount = items.length / 2; // even number
		else
			this.halfCount = (items.length - 1) / 2; // uneven number

		if (items.length <= 8)
		{
			radius = GekkoMIDlet.getScreenWidth() / 3;
		}
		else
			{
			radius = GekkoMIDlet.getScreenWidth() / 2;
		}

		// Needs at least one item; the first item's large image sets the size used for layout and
		// pointer hit testing.
		itemHeight = items[0].getLarge().getHeight();
		itemWidth = items[0].getLarge().getWidth();

		// Integer degrees between neighbours, e.g. 8 items give 45 and 7 give 51.
		stepAngle = 360 / items.length;
		timer = new Tween(1, 0);
		selected = 0;

	}

	public final int computeHeight()
	{
		return itemHeight;

	}

	public final void paintContent(Graphics g, int x, int y, int z)
	{
		selection = (zOrder + y + padding) - x;

		boolean even = (items.length % 2 == 0) ? true : false;
		int neighbour = (selected + 1) % items.length;

		int iconCenter = selection + itemHeight / 2;

		// With an even count one item sits opposite the selected one; it is painted first and
		// small, so everything else overdraws it.
		if (even)
		{
			int xo = (TrigTable.sin(-angle) * radius / 1000);
			items[(selected + (items.length / 2)) % items.length].getSmall().draw(g,
					GekkoMIDlet.getScreenWidth() / 2 + xo, iconCenter, Graphics.HCENTER | Graphics.VCENTER);
		}

		// Walks mirror pairs from i = halfCount-1 down, back of the circle first, so nearer pairs
		// overdraw farther ones; even counts stop at 1 because the opposite item is already drawn.
		// For 7 items and selected 0 the pairs are (3,4), (2,5), (1,6).
		for (int i = halfCount - 1; (even && (i >= 1)) || (!even && (i >= 0)); i--)
		{
			int xl = (TrigTable.sin((stepAngle / 2) + (stepAngle * (halfCount - i - 1)) + angle) * radius / 1000);

			int xr = (TrigTable.sin((stepAngle / 2) + (stepAngle * (halfCount - i - 1)) - angle) * radius / 1000);
			int il = (selected + 1 + i + (even ? items.length - 1 : 0)) % items.length;
			int ir = (selected + halfCount * 2 - i) % items.length;

			// Only the pair next to the selected item gets medium images.
			if (il == neighbour)
			{
				items[il].getMedium().draw(g, GekkoMIDlet.getScreenWidth() / 2 - xl, iconCenter, Graphics.HCENTER | Graphics.VCENTER);
				items[ir].getMedium().draw(g, GekkoMIDlet.getScreenWidth() / 2 + xr, iconCenter, Graphics.HCENTER | Graphics.VCENTER);
			}
			else
			{
				items[il].getSmall().draw(g, GekkoMIDlet.getScreenWidth() / 2 - xl, iconCenter, Graphics.HCENTER | Graphics.VCENTER);
				items[ir].getSmall().draw(g, GekkoMIDlet.getScreenWidth() / 2 + xr, iconCenter, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		// At rest while pressed or moving, the selected item is drawn large at the centre;
		// otherwise medium, shifted by sin(180 - angle), which is 0 once angle is 0.
		if (timer.isFinished() && (pressed || moving))
		{
			items[selected].getLarge().draw(g, GekkoMIDlet.getScreenWidth() / 2, iconCenter, Graphics.HCENTER | Graphics.VCENTER);
		}
		else
			{
			int xl = (TrigTable.sin(180 - angle) * radius / 1000);
			items[selected].getMedium().draw(g, GekkoMIDlet.getScreenWidth() / 2 + xl, iconCenter, Graphics.HCENTER | Graphics.VCENTER);
		}

	}

	public final long nextWakeTime()
	{
		long t = System.currentTimeMillis();
		angle = timer.currentValue();

		if (event == 5)
		{
			angle = angle * -1;
		}
		// Removing the task at angle 0 ends the spin; the update below still runs once more to
		// draw the rest pose.
		if (angle == 0)
		{
			unregister();
		}
		GekkoMIDlet.getCurrentScreen().midlet.updateCurrentScreen();

		return t + 20;
	}

	private void startSpin()
	{
		timer.configure(1, 500, stepAngle, 0);
	}

	public final void handleEvent(int ev)
	{
		event = ev;
		switch (event)
		{
		// Event 5 moves to the next item and event 2 to the previous one, wrapping at both ends;
		// any other code keeps selected but still spins.
		case 5:
			selected = (selected + 1) % items.length;
			break;
		case 2:
			selected = selected == 0 ? items.length - 1 : selected - 1;
			break;
		}
		startSpin();
		register();
	}

	public final void onPointerPressed(int x, int y)
	{
		// A release left of the centre item counts as event 5 and right of it as event 2; one
		// inside it selects, as fire does.
		if (x < (GekkoMIDlet.getScreenWidth() / 2 - itemWidth / 2))
		{
			handleEvent(5);
		}
		else if (x > (GekkoMIDlet.getScreenWidth() / 2 + itemWidth / 2))
		{
			handleEvent(2);
		}
		else
		{
			screen.onResume();
		}
	}

	public final void onKeyEvent(int key, int gameAction)
	{

		switch (gameAction)
		{
		case Canvas.RIGHT:
			handleEvent(2);
			break;
		case Canvas.LEFT:
			handleEvent(5);
			break;
		default:
			super.onKeyEvent(key, gameAction);
		}
	}

	private void register()
	{
		// The tween is restarted before the task is registered, so the first nextWakeTime reads a
		// fresh value.
		timer.restart();
		screen.onFinish();
		GekkoMIDlet.getCurrentScreen().registerTask(this);
	}

	private void unregister()
	{
		GekkoMIDlet.getCurrentScreen().unregisterTask(this);
	}

	public final void onHide()
	{
		super.onHide();
		// Drops any spin task left over when the screen is hidden.
		unregister();
	}

}
