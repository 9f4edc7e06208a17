/*
 * Encodes and decodes one named, typed field of a DataNode tree in binary. write emits a header
 * int of flags shifted left by 8 plus the type code, then a child count for type 0, any subfield
 * codecs, and finally the children or the value. read takes a type that its caller has already
 * decoded and reads the rest in the same order. Types 1, 2, 3 and 5 are UTF string, int, long and
 * length-prefixed bytes, and type 0 nodes carry children encoded by elementCodec.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Property
{
    public String name;

    public int flags;

    /**
     * Stored from a byte, so a negative byte stays negative here.
     */
    private int code;

    private FieldCodec[] subfields;

    /**
     * Must be set before a type 0 node with children is written or read.
     */
    public MessageRegistry elementCodec;

    public Property( String name, int flags, byte code, FieldCodec[] subfields )
    {
        this.name = name; this.flags = flags; this.code = code;
        this.subfields = subfields;
    }

    public Property( String name, int flags, byte code )
    {
        this( name, flags, code, null );
    }

    public final void write( DataNode node, DataOutputStream out )
    {
        try {
            // For example, flags 3 and code 2 give 3 * 256 + 2 = 770, and the low byte holds the
            // code when the code is between 0 and 255.
            out.writeInt( ( flags << 8 ) + code );
            if ( code == 0 ) {
                if ( node.children == null ) out.writeInt( 0 );
                else out.writeInt( node.children.length );
            }
            if ( subfields != null ) {
                for ( int i = 0; i < subfields.length; i++ )
                    subfields[i].write( this, node, out );
            }
            writeValue( code, node, out );
        } catch ( IOException e ) { e.printStackTrace(); }
    }

    private void writeValue( int type, DataNode node, DataOutputStream out )
    {
        if ( type == 0 ) {
            DataNode[] kids;
            if ( (kids = node.children) == null ) return;
            for ( int i = 0; i < kids.length; i++ )
                elementCodec.write( kids[i], out );
            return;
        }
        Property.writeTyped( type, node.value, out );
    }

    /**
     * Types 2 and 3 cast the value; type 1 and any other type write toString as UTF, and a null
     * value writes nothing.
     */
    public static void writeTyped( int type, Object value, DataOutputStream out )
    {
        try {
            switch ( type ) {
                case 2: out.writeInt( ((Integer)value).intValue() ); return;
                case 3: out.writeLong( ((Long)value).longValue() ); return;
                case 5:
                    // A length, -1 for none, then the bytes, as readTyped reads them.
                    out.writeInt( value == null ? -1 : ((byte[])value).length );
                    if ( value != null ) out.write( (byte[])value );
                    return;
            }
            if ( value != null ) out.writeUTF( value.toString() );
        } catch ( IOException e ) { e.printStackTrace(); }
    }

    /**
     * Children are read before the value, matching the order write uses.
     */
    public final DataNode read( int type, DataInputStream in ) throws IOException
    {
        DataNode node = new DataNode( name );
        int kidCount = 0;
        if ( type == 0 ) kidCount = in.readInt();
        if ( subfields != null ) {
            for ( int i = 0; i < subfields.length; i++ )
                subfields[i].read( node, in );
        }
        for ( int i = 0; i < kidCount; i++ )
            node.addChild( elementCodec.read( in ) );
        Object value;
        if ( (value = Property.readTyped( type, in )) != null )
            node.withValue( value );
        return node;
    }

    /**
     * Any failure returns null, and unknown types consume nothing; a negative length matches the
     * -1 that writeTyped writes for null, and an Error such as an oversized buffer also yields
     * null.
     */
    public static Object readTyped( int type, DataInputStream in )
    {
        try {
            switch ( type ) {
                case 1: return in.readUTF();
                case 2: return new Integer( in.readInt() );
                case 3: return new Long( in.readLong() );
                case 5:
                    try {
                        int length = in.readInt();
                        if ( length < 0 ) return null;
                        byte[] buf = new byte[length];
                        in.readFully( buf );
                        return buf;
                    } catch ( Exception e ) { return null; }
                    catch ( Error e ) { break; }
            }
            return null;
        } catch ( Exception e ) { e.printStackTrace(); return null; }
    }
}
