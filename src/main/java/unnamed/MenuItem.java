/*
 * Pairs a menu label with an integer value.
 */
package unnamed;

public final class MenuItem {
	public int value;
	public String label;

	public MenuItem(final int value, final String label) {
		this.value = value;
		this.label = label;
	}
}
