/*
 * Tracks an axis-aligned rectangle with inclusive min and max corners, grown by expand() and
 * queried by intersects() and the size getters. setOrigin resets the bounds to start values, max
 * just below the origin and min at origin plus offset, and expand() folds rectangles in from
 * there. Because the corners are inclusive, expand and intersects subtract 1 from x + w, and width
 * and height add 1 back.
 */
package unnamed;

/**
 * Bounding box that can be grown with expand() and tested for intersection with other boxes.
 */
public final class Viewport
{
	/** Min X-position */
	public int minX;

	/** Min Y-position */
	public int minY;

	/** Max X-position */
	private int maxX;

	/** Max Y-position */
	public int maxY;

	/** Global X-offset */
	private int originX;

	/** Global Y-offset */
	private int originY;

	/** Relative X-offset */
	private int offsetX;

	/** Relative Y-offset */
	private int offsetY;

	/**
	 * Create a new bounding box.
	 * 
	 * @param originX
	 *            the x-origin
	 * @param originY
	 *            the y-origin
	 * @param offsetX
	 *            the x-offset
	 * @param offsetY
	 *            the y-offset
	 */
	public Viewport(int originX, int originY, int offsetX, int offsetY)
	{
		setOrigin(originX, originY, offsetX, offsetY);
	}

	/**
	 * Set new origin and offsets and reset the bounds.
	 * 
	 * @param originX
	 *            the x-origin
	 * @param originY
	 *            the y-origin
	 * @param offsetX
	 *            the x-offset
	 * @param offsetY
	 *            the y-offset
	 */
	public void setOrigin(int originX, int originY, int offsetX, int offsetY)
	{
		this.originX = originX;
		this.originY = originY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		recalculate();
	}

	/**
	 * Expand the bounding box so that it also covers the given rectangle.
	 * 
	 * @param x
	 *            the x-position to include
	 * @param y
	 *            the y-position to include
	 * @param w
	 *            the width to expand by
	 * @param h
	 *            the height to expand by
	 * 
	 */
	public void expand(int x, int y, int w, int h)
	{
		minX = Math.min(x, minX);
		minY = Math.min(y, minY);
		// x 10 with w 30 gives an inclusive maxX of 39.
		maxX = Math.max(x + w - 1, maxX);
		maxY = Math.max(y + h - 1, maxY);
	}

	/**
	 * Reset the bounds to an empty box, with the minimum past the maximum, so that expand() sets them.
	 */
	private void recalculate()
	{
		// With originX 0 and offsetX 100, minX starts at 100 and maxX at -1. expand(10, y, 30, h)
		// then gives 10..39, but expand(150, y, 10, h) gives 100..159, since minX never rises
		// above origin plus offset.
		maxX = originX - 1;
		maxY = originY - 1;
		minX = originX + offsetX;
		minY = originY + offsetY;
	}

	/**
	 * Indicate if a region with starting (x,y) coordinates and dimension (w,h) intersects with the region.
	 * 
	 * @param x
	 *            the start x-position of the region to test
	 * @param y
	 *            the start y-position of the region to test
	 * @param w
	 *            the width of the region to test
	 * @param h
	 *            the height of the region to test
	 * 
	 * @return true if the region intersects
	 */
	public boolean intersects(int x, int y, int w, int h)
	{
		// Touching counts: for a box 10..39, x 39 with w 5 intersects and x 40 does not. A test
		// region with w or h of 0 or less never intersects.
		if (overlaps(x, x + w - 1, minX, maxX))
		{
			if (overlaps(y, y + h - 1, minY, maxY))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Helper method for the intersection test. Make a one dimensional check if two segments (e.g. coordinates along axis)
	 * overlaps.
	 * 
	 * @param start
	 *            the start of the one test segment
	 * @param end
	 *            the end of the one test segment
	 * @param otherStart
	 *            the start of the other test segment
	 * @param otherEnd
	 *            the end of the other test segment
	 * @return true if both segments are valid and overlap
	 */
	private static boolean overlaps(int start, int end, int otherStart, int otherEnd)
	{
		// Check if the segments are valid
		if (otherStart > otherEnd || start > end)
		{
			return false;
		}

		// Check if the segments intersect
		if ((start >= otherStart && start <= otherEnd) || (end >= otherStart && end <= otherEnd) || (start <= otherStart && end >= otherEnd))
		{
			// Start inside, end inside, or this segment covering the other; together these cover
			// every overlap of valid segments.
			return true;
		}
		return false;

	}

	/**
	 * Print the values of the region.
	 */
	public String toString()
	{
		return super.toString() + " SX: " + minX + " SY: " + minY + " EX: " + maxX + " EY: " + maxY;

	}

	/**
	 * Returning the region as an array of integers of size 4. As expected the first two elements will be the start coordinates
	 * and the last two will be the width and height.
	 * 
	 * @return int[4] where element [0],[1],[2] and [3] are parsed from minX, minY, width, height respectively
	 */
	public int[] toArray(int[] param)
	{
		// Fills and returns the caller's array, which needs at least 4 elements; an empty box
		// gives width and height 0.
		param[0] = minX;
		param[1] = minY;
		param[2] = Math.max(maxX - minX + 1, 0);
		param[3] = Math.max(maxY - minY + 1, 0);
		return param;
	}

	public int getWidth()
	{
		// For a freshly reset box, e.g. minX 100 and maxX -1, this clamps -100 to 0.
		return Math.max(maxX - minX + 1, 0);
	}

	public int getHeight()
	{
		return Math.max(maxY - minY + 1, 0);
	}
}
