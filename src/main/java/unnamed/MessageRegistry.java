/*
 * Dispatches data nodes to registered Property handlers: by name when writing, by type id when
 * reading. register appends a handler, growing the array by 5 slots when it is full, and points
 * the handler's elementCodec back at this registry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MessageRegistry {
	private Property[] handlers = new Property[5];
	private int count;
	private int capacity;

	public MessageRegistry() {
		this.count = 0;
		this.capacity = 5;
	}

	public final void register(final Property property) {
		if(this.count == this.capacity) {
			this.grow();
		}
		this.handlers[this.count++] = property;
		property.elementCodec = this;
	}

	private void grow() {
		this.capacity += 5;
		final Property[] dest = new Property[this.capacity];
		System.arraycopy(this.handlers, 0, dest, 0, this.handlers.length);
		this.handlers = dest;
	}

	public final void write(final DataNode dataNode, final DataOutputStream dataOutputStream) {
		// Every handler whose name equals the node's name writes it, so two such handlers write it
		// twice; with no match nothing is written.
		for(int i = 0; i < this.count; ++i) {
			if(this.handlers[i].name.equals(dataNode.name)) {
				this.handlers[i].write(dataNode, dataOutputStream);
			}
		}
	}

	public final DataNode read(final DataInputStream dataInputStream) {
		try {
			// For a non-negative header the low 8 bits are the sub-type and the rest the type id,
			// e.g. 0x0304 gives type 3, sub-type 4.
			final int header = dataInputStream.readInt();
			final int subType = header % 256;
			final int typeId = header >> 8;
			for(int i = 0; i < this.count; ++i) {
				// The first handler whose flags equal the type id reads the rest; no match or an
				// IOException returns null.
				if(this.handlers[i].flags == typeId) {
					return this.handlers[i].read(subType, dataInputStream);
				}
			}
			return null;
		} catch(IOException ex) {
			return null;
		}
	}
}
