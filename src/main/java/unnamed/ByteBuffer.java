/*
 * Fixed five-slot byte list: clear sets every slot to -1, push appends until five are stored and
 * then returns false, and get returns -1 for an index of five or more.
 */
package unnamed;

public final class ByteBuffer implements ChipTable {
	public byte size;
	public byte[] items = new byte[5];


	public ByteBuffer() {
		clear();
	}


	public final void clear() {
		for ( byte i = 0; i < 5; ++i ) {
			items[i] = -1;
		}

		size = 0;
	}


	public final boolean push( byte value ) {
		if ( size >= 5 ) {
			return false;
		}

		items[size++] = value;

		return true;
	}


	public final byte get( byte index ) {
		if ( index >= 5 ) {
			return -1;
		}

		return items[index];
	}
}
