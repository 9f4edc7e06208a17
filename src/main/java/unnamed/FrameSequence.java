/*
 * Plays a list of tweens one after another on the wall clock, starting from the moment restart is
 * called. restart must run before the other methods, because it sets each frame's start time and
 * the total length.
 */
package unnamed;

public final class FrameSequence
{

	public Tween frames[];
	private long frameStart;
	private long totalDuration;
	
	public FrameSequence(Tween frames[])
	{
		this.frames = frames;
	}
	
	public final int getCurrentFrameValue()
	{	
		return frames[findFrameIndex()].currentValue();
	}
	
	public final void restart()
	{
		totalDuration = 0;
		frameStart = System.currentTimeMillis();
		for(int i=0;i<frames.length;i++)
		{
			// Each frame starts where the previous one ends. With durations of 100 and 200 ms, the
			// starts are t0 and t0+100, and the total is 300.
			frames[i].startTime = frameStart + totalDuration;
			totalDuration += frames[i].duration;
		}
	}
	
	public final boolean isExpired()
	{
		if(frameStart < System.currentTimeMillis()-totalDuration)
			return true;
		else
			return false;
	}
	
	// index of the frame the current time falls in
	private int findFrameIndex()
	{
		long currentTime = System.currentTimeMillis();
		
		for(int i=0; i<frames.length; i++)
		{
			// For example, 150 ms after start with durations of 100 and 200: subtracting 100
			// leaves frameStart+50, which is still later, but subtracting 200 reaches
			// frameStart-150, so index 1 is returned.
			currentTime -= frames[i].duration;
			if(currentTime <= frameStart)
				return i;
		}
		// past the end: stay on the last frame
		return frames.length - 1;
	}

}
