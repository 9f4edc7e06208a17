/*
 * A named tree node that carries an optional value, a string-keyed property table stored as two
 * parallel arrays, and an ordered child array. Both arrays grow by exactly one slot per insertion
 * by copying, and nothing is ever removed. Lookups scan linearly, and get and getChild return null
 * when nothing matches.
 */
package unnamed;

public final class DataNode {
	public String name;
	public Object value;
	private String[] keys;
	private Object[] values;
	public DataNode[] children;

	public DataNode(String name) {
		this.name = name;
	}

	/**
	 * Returns the same node so creation and value can be chained.
	 */
	public final DataNode withValue(Object value) {
		this.value = value;
		return this;
	}

	public final void addChild(DataNode child) {
		if (children == null) {
			this.children = new DataNode[1];
			this.children[0] = child;
		} else {
			DataNode[] newChildren = new DataNode[children.length + 1];
			System.arraycopy(children, 0, newChildren, 0, children.length);
			children = newChildren;
			children[children.length - 1] = child;
		}
	}

	public final void put(String key, Object value) {
		// On an empty table addEntry stores the pair, and the loop below then finds that key and
		// returns, so no duplicate entry is added.
		if (keys == null) {
			addEntry(key, value);
		}

		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != null && keys[i].equals(key)) {
				values[i] = value;
				return;
			}
		}

		// Not found, so expand
		addEntry(key, value);
	}

	private void addEntry(String key, Object value) {
		if (keys == null) {
			keys = new String[1];
			values = new Object[1];
			keys[0] = key;
			values[0] = value;
			return;
		}

		String[] newKeys;
		// The new values array takes the new keys length, keeping both arrays the same size.
		Object[] newValues = new Object[(newKeys = new String[keys.length + 1]).length];
		System.arraycopy(keys, 0, newKeys, 0, keys.length);
		System.arraycopy(values, 0, newValues, 0, values.length);

		keys = newKeys;
		keys[keys.length - 1] = key;
		values = newValues;
		values[values.length - 1] = value;
	}

	public final Object get(String key) {
		if (this.keys == null)
			return null;

		for (int i = 0; i < keys.length; i++)
			if (keys[i] != null && keys[i].equals(key))
				return values[i];

		return null;
	}

	public final DataNode getChild(String name) {
		if (children == null) return null;

		for (int i = 0; i < children.length; i++)
			if (name.equals(children[i].name))
				return children[i];
		return null;
	}
}
