/*
 * Appends values to an in-memory StringBuffer, optionally echoes them to standard output, and on
 * each flush ends the line and, when persist is set, rewrites the whole buffer as one UTF string
 * in record 1 of the record store named by name. When limited, an append is dropped if the buffer
 * plus the value's estimated length would reach limit, which is 1000 for an enabled log and 7
 * otherwise. load appends a previously saved log to the current buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class TextLog {
	public String name;
	public boolean echo;
	public boolean enabled;
	public boolean persist = false;
	public int limit;
	public boolean limited = false;
	public StringBuffer buffer;


	public final void delete()  {
		try {
			RecordStore.deleteRecordStore( name );
		}
		catch ( Exception e ) {
		}
	}


	public final boolean exists() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore( name, false );
			rs.closeRecordStore();

			return true;
		}
		catch (Exception e) {
			try {
				if ( rs != null ) {
					rs.closeRecordStore();
				}
			}
			catch (Exception e1) {
			}
		}

		return false;
	}


	public final boolean load() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore( name, false );
			byte[] bytes = rs.getRecord( 1 );
			final DataInputStream dataStream = new DataInputStream( new ByteArrayInputStream( bytes, 0, bytes.length ) );

			buffer.append( dataStream.readUTF() );

			rs.closeRecordStore();

			return true;
		}
		catch ( Exception e ) {
			try {
				if ( rs != null ) {
					rs.closeRecordStore();
				}
			}
			catch (Exception e1) {
			}
		}

		return false;
	}


	private void save() {
		byte[] bytes;
		RecordStore rs = null;

		final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		final DataOutputStream dataStream = new DataOutputStream( byteStream );

		try {
			// writeUTF stores a length prefix that readUTF in load relies on; encoded text past
			// 65535 bytes makes it throw, and the catch then leaves the store unchanged.
			dataStream.writeUTF( buffer.toString() );

			bytes = byteStream.toByteArray();
			rs = RecordStore.openRecordStore( name, true );

			if ( rs.getNumRecords() == 0 ) {
				rs.addRecord( bytes, 0, bytes.length );
			}
			else {
				rs.setRecord( 1, bytes, 0, bytes.length );
			}

			rs.closeRecordStore();
		}
		catch ( Exception e ) {
			try {
				if ( rs != null ) {
					rs.closeRecordStore();
				}
			}
			catch ( Exception e1 ) {
			}
		}
	}


	public final void flush() {
		if ( DebugLog.debugMode ) {
			// In debug mode each line gets a tilde and the current thread's name before its
			// newline.
			if ( enabled && ( !limited || buffer.length() < limit ) ) {
				buffer.append( "~" ).append( DebugLog.currentThreadName() );
			}

			if ( echo ) {
				System.out.print( "~" + DebugLog.currentThreadName() );
			}
		}

		// The newline obeys the same limit, so once the log is full it stops gaining line breaks
		// too.
		if ( enabled && ( !limited || buffer.length() < limit ) ) {
			buffer.append( '\n' );
		}

		if ( echo ) {
			System.out.print( '\n' );
		}

		if ( persist ) {
			save();
		}
	}


	public TextLog( String filename, boolean useLogEnabled, boolean useLogEchoToStandardOut, boolean setLimit, boolean persistLog ) {
		if ( useLogEnabled ) {
			limit = 1000;
		}
		else {
			limit = 7;
		}

		buffer = new StringBuffer( limit );

		name = filename;
		enabled = useLogEnabled;
		limited = setLimit;
		echo = useLogEchoToStandardOut;
		persist = persistLog;
	}
	
	
	public final String toString() {
		return buffer.toString();
	}


	public final TextLog append3( int chars ) {
		if ( enabled ) {
			// An int is budgeted at 8 characters whatever its digits: with limit 1000 and 995
			// characters buffered, it is dropped.
			if ( !limited || buffer.length() + 8 < limit ) {
				buffer.append( chars );
			}
		}

		if ( echo ) {
			System.out.print( chars );
		}

		return this;
	}


	public final TextLog append4( char chars ) {
		if ( enabled ) {
			// A char needs room for one more character below the limit.
			if ( !limited || buffer.length() + 1 < limit ) {
				buffer.append( chars );
			}
		}

		if ( echo ) {
			System.out.print( chars );
		}

		return this;
	}


	public final TextLog append6( String chars ) {
		if ( enabled ) {
			if ( !limited || buffer.length() + chars.length() < limit ) {
				buffer.append( chars );
			}
		}

		if ( echo ) {
			System.out.print( chars );
		}

		return this;
	}


	public final TextLog append7( Object chars ) {
		if ( enabled ) {
			// Length comes from toString, so a null value throws when the log is enabled and
			// limited.
			if ( !limited || buffer.length() + chars.toString().length() < limit ) {
				buffer.append( chars );
			}
		}

		if ( echo ) {
			System.out.print( chars );
		}

		return this;
	}


	public final TextLog append5( boolean chars ) {
		if ( enabled ) {
			// 6 covers the length of both "true" and "false".
			if ( !limited || buffer.length() + 6 < limit ) {
				buffer.append( chars );
			}
		}

		if ( echo ) {
			System.out.print( chars );
		}

		return this;
	}


	public final TextLog append2( long value ) {
		if ( enabled ) {
			// A long gets the same 8-character budget as an int, though it can print longer.
			if ( !limited || buffer.length() + 8 < limit ) {
				buffer.append( value );
			}
		}

		if ( echo ) {
			System.out.print( value );
		}

		return this;
	}
	

	public final TextLog append( String chars ) {
		return append6( chars );
	}


	public final TextLog append( int chars ) {
		return append3( chars );
	}


	public final TextLog append( long value ) {
		return append2( value );
	}


	public final TextLog append( char chars ) {
		return append4( chars );
	}


	public final TextLog append( boolean chars ) {
		return append5( chars );
	}


	public final TextLog append( Object chars ) {
		return append7( chars );
	}


	public final TextLog log( String chars ) {
		return append6( chars );
	}


	public final void endLine() {
		flush();
	}


	public final void print() {
		flush();
	}


	public final int length() {
		return buffer.length();
	}
	
	
	public final void setLength( int length ) {
		buffer.setLength( length );
	}
}
