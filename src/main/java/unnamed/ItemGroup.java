/*
 * One line of styled TextLine pieces. The whole line is painted left-aligned, centred or
 * right-aligned according to its first piece, and splitInto breaks it into lines that fit a width
 * limit. Widths come from each piece's measureWidth, and the available width comes from the
 * container's width field.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemGroup
{

	private Vector items;
	private StringUtil container;
	
	public ItemGroup(StringUtil container)
	{
		items = new Vector();
		this.container = container;
	}
	
	public final void add(TextLine item)
	{
		if(item != null)
		{
			if(items.size() == 0)
			{	
    			// Only the first piece of a line loses its leading spaces, so a wrapped line does
    			// not start indented.
    			item.trimLeadingSpaces();
			}
			items.addElement(item);
		}
	}
	
	public final boolean hasItems()
	{
		if(items.size() > 0)
			return true;
		return false;
	}
	
	public final void paint(Graphics g, int x, int y, boolean emActive)
	{
		if(items.size() != 0)
		{	
			// The first piece's alignment decides for the whole group. Any alignment other than
			// these three paints nothing.
			if(((TextLine)items.elementAt(0)).style.alignment == Graphics.LEFT)
			{
				paintHorizontal(g, x, y, emActive);
				return;
			}
			if(((TextLine)items.elementAt(0)).style.alignment == Graphics.HCENTER)
			{
				paintCentered(g, x, y, emActive);
				return;
			}
			if(((TextLine)items.elementAt(0)).style.alignment == Graphics.RIGHT)
			{
				paintVertical(g, x, y, emActive);
				return;
			}
		}	
	}
	
	private void paintHorizontal(Graphics g, int x, int y, boolean emActive)
	{
		int currentWidth = x;
		for(int i=0; i < items.size(); i++)
		{	
			int width = ((TextLine)items.elementAt(i)).paint(g, currentWidth, y, emActive);
			currentWidth += width;
		}
	}
	
	private void paintCentered(Graphics g, int x, int y, boolean emActive)
	{
		// Centring offsets the start by half the free space. For a container 200 wide and pieces
		// totalling 120, painting starts at x+40.
		paintHorizontal(g, x+((container.width-totalWidth())/2), y, emActive);
	}
	
	private void paintVertical(Graphics g, int x, int y, boolean emActive)
	{
		// Right alignment works from the container's right edge, moving left piece by piece from
		// the last piece.
		int currentWidth = x + this.container.width;
		for(int i=this.items.size()-1; i>-1; i--)
		{	
			currentWidth -= ((TextLine)this.items.elementAt(i)).measureWidth();
			((TextLine)this.items.elementAt(i)).paint(g, currentWidth, y, emActive);
		}
	}
	
	private int totalWidth()
	{
		int totalWidth=0;
		for(int i=0;i<items.size();i++)
			totalWidth += ((TextLine)items.elementAt(i)).measureWidth();
		return totalWidth;
	}
	
	/**
	 * Consumes this group's pieces and appends the resulting lines to destination. An empty group
	 * is passed through as one blank line.
	 */
	public final void splitInto(Vector destination, int maxWidth)
	{
		if(items.size() == 0)
		{	
			destination.addElement(this);
			return;
		}
		int currentWidth=0;
		
		TextLine item;
		ItemGroup workingGroup = new ItemGroup(container);
		
		while(items.size() > 0)
		{
			item = (TextLine)items.elementAt(0);
			int width = item.measureWidth();
			if(currentWidth + width > maxWidth)
			{
				// The overflowing piece is not removed here, so the next pass measures it again on
				// a fresh line. The loop ends only once what remains of it fits.
				workingGroup.add(item.wrap(maxWidth, currentWidth));
				destination.addElement(workingGroup);
				workingGroup = new ItemGroup(container);
				currentWidth = 0;
			}
			else
			{	
				workingGroup.add(item);
				items.removeElementAt(0);
				currentWidth += width;
				if(items.size() == 0)
					destination.addElement(workingGroup);
			}
		}
	}
}
