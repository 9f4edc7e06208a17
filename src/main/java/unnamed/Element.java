/*
 * Base for laid-out items. measure reports a width for the given space. paintAt records the outer
 * box, removes the margins, places the content in any spare room and hands the rest to
 * paintContent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Element {
	public int marginTop;
	public int marginBottom;
	public int marginLeft;
	public int marginRight;
	/**
	 * In paintAt, BOTTOM and VCENTER choose bottom or centre, and RIGHT and HCENTER choose right or
	 * centre.
	 */
	public int alignment = Graphics.TOP | Graphics.LEFT;
  public int measured;
	public int maxSize = -1;
	public int sizeMode;
	public int x;
	public int y;
	public int right;
	public int bottom;
	public LayoutContainer owner;
	public int minSize;

	public final void paintAt(LayoutContainer container, Graphics graphics, boolean paintCursor, int x, int width, int y, int height, int flags)
  {
    this.x = x;
    this.y = y;
    this.right = (x + width);
    this.bottom = (y + height);
    x += marginLeft;
    width -= (marginLeft + marginRight);
    y += marginTop;
    // Alignment applies only when there is spare room: with 50 pixels left and content 20 high,
    // centring moves y down by 15.
    if ((height -= (marginBottom + marginTop)) > getContentHeight())
    {
      if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM)
      {
	y += height - getContentHeight();
	height -= height - getContentHeight();
      }
      else if ((alignment & Graphics.VCENTER) == Graphics.VCENTER)
      {
	y += (height - getContentHeight()) / 2;
	height -= (height - getContentHeight()) / 2;
      }
    }
    if (width > getContentWidth())
      if ((alignment & Graphics.RIGHT) == Graphics.RIGHT)
      {
	x += width - getContentWidth();
	width -= width - getContentWidth();
      }
      else if ((alignment & Graphics.HCENTER) == Graphics.HCENTER)
      {
	x += (width - getContentWidth()) / 2;
	width -= (width - getContentWidth()) / 2;
      }
    paintContent(container, graphics, paintCursor, x, width, y, height);
  }

	public abstract void paintContent(LayoutContainer container, Graphics g, boolean paintCursor, int x, int width, int y, int height);

	public int measure(LayoutContainer container, int availableWidth) {
		measured = getContentWidth();
		measured += marginLeft + marginRight;
    // Width grows to minSize, then shrinks to maxSize unless that is -1, then fits the space. With
    // content 80, margins 4 and 4 and 60 available, a negative sizeMode gives 0 and any other
    // gives 60.
    measured = Math.max(measured, minSize);

		if (maxSize != -1) {
			measured = Math.min(measured, maxSize);
		}

		if (sizeMode < 0) {
			if (measured > availableWidth) {
				measured = 0;
			}
		} else {
			measured = Math.min(measured, availableWidth);
		}

		return measured;
	}

	public abstract int getContentWidth();

	public abstract int getContentHeight();

	public final int getOuterHeight() {
		return getContentHeight() + marginBottom + marginTop;
	}

	public final void setMargins(int top, int bottom, int left, int right) {
		this.marginTop = top;
		this.marginBottom = bottom;
		this.marginLeft = left;
		this.marginRight = right;
	}

	public void onHide() {
	}

	public void onShow() {
	}

  public final Metrics getFont()
  {
    // Needs owner to be set.
    return owner.getStyle();
  }

}
