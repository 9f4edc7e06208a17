/*
 * Holds a titled menu of MenuItem entries in insertion order, with a numeric type given by the
 * creator, and prints itself as the title followed by one tab-indented item label per line.
 */
package unnamed;

import java.util.Vector;

public final class Menu {
	public int type;
	public String title;
	private Vector items;

	public Menu(final int type, final String title) {
		this(type, title, new MenuItem[0]);
	}

	private Menu(final int type, final String title, final MenuItem[] initialItems) {
		this.type = type;
		this.title = title;
		// The vector starts with room for 3 items and grows by 3.
		this.items = new Vector(3, 3);
		for(int i = 0; i < initialItems.length; ++i) {
			this.addItem(initialItems[i]);
		}
	}

	public final int getItemCount() {
		return this.items.size();
	}

	public final MenuItem getItem(final int index) {
		return (MenuItem)this.items.elementAt(index);
	}

	public final void addItem(final MenuItem menuItem) {
		this.insertItem(menuItem, this.items.size());
	}

	private void insertItem(final MenuItem menuItem, int index) {
		// An out-of-range index is clamped to the nearest end, e.g. -2 inserts at the front; a
		// null item fails the instanceof test and is skipped.
		if(index > this.items.size()) {
			index = this.items.size();
		} else if(index < 0) {
			index = 0;
		}
		if(menuItem instanceof MenuItem) {
			this.items.insertElementAt(menuItem, index);
		}
	}

	public final String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append(this.title).append('\n');
		for(int i = 0; i < this.items.size(); ++i) {
			sb.append('\t').append(((MenuItem)this.items.elementAt(i)).label).append('\n');
		}
		return sb.toString();
	}
}
