/*
 * Saves and loads a module's data as record 1 of a named RMS record store, serialising through
 * data streams over an in-memory byte array, and can also delete a store or check that it exists.
 * Each method reports failure by returning false after logging, closing any store it opened first,
 * so exceptions are caught rather than thrown to callers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreUtil {
	public static final TextLog log = DebugLog.v1Log;
	
	
	public static final boolean save( String recordName, GameMain storedModule ) {
		RecordStore rs = null;
		byte[] bytes;
		
		try {
			final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			final DataOutputStream dataStream = new DataOutputStream( byteStream );
			
			// The module writes into the memory stream first; if it reports nothing saved, the
			// store is left untouched and the call still returns true.
			boolean saved = storedModule.writeRecord( recordName, dataStream );
			
			dataStream.close();
			
			if ( !saved ) {
				return true;
			}
			
			rs = RecordStore.openRecordStore( recordName, true );
			bytes = byteStream.toByteArray();
			
			// A new store has no records, so the first save adds record 1 and later saves
			// overwrite it in place.
			if ( rs.getNumRecords() == 0 )
				rs.addRecord(bytes, 0, bytes.length);
			else
				rs.setRecord(1, bytes, 0, bytes.length);
			
			rs.closeRecordStore();
			log.append6( "Saved ").append6(recordName).append6( " l=" ).append3( bytes.length ).flush();
			
			return true;
		}
		catch (Exception e) {
			try {
				if (rs != null)
					rs.closeRecordStore();
			}
			catch (Exception e2) {
				log.append6( "problem closing on write errror: " ).append6( e2.toString() ).flush();
			}
			
			DebugLog.errorLog.append6( "Problem Saving " ).append6( recordName ).append6( " " ).append6( e.toString() ).flush();
			
			e.printStackTrace();

			return false;
		}
	}
	
	
	public static final boolean load( String recordName, GameMain storedModule ) {
		RecordStore rs = null;
		byte[] bytes;
		
		try {
			rs = RecordStore.openRecordStore( recordName, false );
			// The store is closed before the module parses the bytes, so an error while reading
			// leaves no store open.
			bytes = rs.getRecord( 1 );
			rs.closeRecordStore();
			
			final ByteArrayInputStream byteStream = new ByteArrayInputStream( bytes, 0, bytes.length );
			final DataInputStream dataStream = new DataInputStream( byteStream );
			
			storedModule.readRecord( recordName, dataStream );
			
			dataStream.close();
					
			log.append6( "Loaded " ).append6( recordName ).append6( " l=" ).append3( bytes.length ).flush();
			
			return true;
		}
		catch (Exception e) {
			try {
				if (rs != null)
					rs.closeRecordStore();
			}
			catch( Exception e2 ) {
				log.append6( "problem closing on read errror: " ).append6( e2.toString() ).flush();
			}
			

			log.append6( "Problem Loading " ).append6( recordName ).append6( " " ).append6( e.toString() ).flush();
						
			return false;
		}		
	}
	
	
	public static final boolean clear( String recordName ) {
		try {
			RecordStore.deleteRecordStore( recordName );		
			log.append6( "Cleared " ).append6( recordName ).flush();
			
			return true;
		}
		catch (RecordStoreNotFoundException e) {
			// A missing store is logged on the ordinary log and returns false, just as other
			// failures do.
			log.append6( "No " ).append6( recordName ).append6( " to delete." ).flush();
		}
		catch (Exception e) {
			DebugLog.errorLog.append6( "Problem Clearing " ).append6( recordName ).append4(' ').append6( e.toString() ).flush();
		}

		return false;
	}


	public static final boolean exists( String recordName ) {
		RecordStore rs = null;
		try {
			// Opening without create throws for a missing store, so reaching the close means it
			// exists.
			rs = RecordStore.openRecordStore( recordName, false );
			rs.closeRecordStore();

			return true;
		}
		catch (RecordStoreNotFoundException e) {
			log.append6( "No Saved " ).append6( recordName ).flush();
		}
		catch (Exception e) {
			DebugLog.errorLog.append6( "Problem Checking For " ).append6( recordName ).append6( e.toString() ).flush();
		}

		return false;
	}
}
