/*
 * Interpolates an integer from a start to an end value over a duration in milliseconds, timed from
 * the last restart. Mode 0 is linear, 1 scales the change by TrigTable.sin of 0 to 90 divided by
 * 1000, 3 is quadratic, 2 holds the start value, and any other mode yields 0.
 */
package unnamed;

public final class Tween {
	private int startValue;
	private int endValue;
	public int duration;
	public long startTime;
	private int mode;

	public Tween(int mode, int duration, int startValue, int endValue) {
		this.mode = mode;
		this.duration = duration;
		this.startValue = startValue;
		this.endValue = endValue;
		restart();
	}

	public Tween(int mode, int duration) {
		this(mode, duration, 0, 100);
	}

	public final void configure(int mode, int duration, int startValue, int endValue) {
		this.mode = mode;
		this.duration = duration;
		this.startValue = startValue;
		this.endValue = endValue;
		restart();
	}

	public final void restart() {
		startTime = System.currentTimeMillis();
	}

	private int valueAt(final long atTime) {
		int value = 0;
		// Elapsed time is capped at duration so the value stops at the end; modes 0, 1 and 3
		// divide by duration, so a zero duration throws ArithmeticException.
		final int elapsed = (int)Math.min(atTime - startTime, duration);
		switch(mode) {
			case 0:
				value = startValue + ((endValue - startValue) * elapsed / duration);
				break;
			case 1:
				value = startValue + ((endValue - startValue) * TrigTable.sin(90 * elapsed / duration) / 1000);
				break;
			case 3:
				// Example: start 0, end 100, duration 1000, elapsed 500 gives 100*250000/1000000 =
				// 25. The products are int, so durations above about 46340 ms overflow.
				value = startValue + ((endValue - startValue) * (elapsed * elapsed) / (duration * duration));
				break;
			case 2:
				value = startValue;
				break;
		}
		return value;
	}

	public final int currentValue() {
		return valueAt(System.currentTimeMillis());
	}

	public final boolean isFinished() {
		final long atTime = System.currentTimeMillis();
		// True once duration milliseconds have passed since restart, whatever the mode.
		return atTime >= startTime + duration;
	}
}
