/*
 * Reads and writes one named field of a DataNode through Property's typed helpers, with a per-type
 * default for absent values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FieldCodec
{
	private String name = "";

	private Object value;

	private int type;

	private FieldCodec(String key, int type, Object defaultValue)
	{
		name = key;
		this.type = type;
		this.value = defaultValue;
	}

	public FieldCodec(String key, int type)
	{
		this(key, type, defaultValue(type));
	}

	/**
	 * Type 1 defaults to an empty string, 2 to Integer 0, 3 to Long 0, any other to null.
	 */
	private static Object defaultValue(int type)
	{
		switch (type)
		{
		case 1:
			return "";
		case 2:
			return new Integer(0);
		case 3:
			return new Long(0L);
		default:
			return null;
		}
	}

	public void write(Property parent, DataNode node, DataOutputStream out) throws IOException
	{
		// An absent entry writes the default, so every record carries this field.
		if (node.get(name) == null)
		{
			Property.writeTyped(type, value, out);
            return;
		}
		Property.writeTyped(type, node.get(name), out);

	}

	public void read(DataNode node, DataInputStream in)
	{
		node.put(name, Property.readTyped(type, in));
	}
}
