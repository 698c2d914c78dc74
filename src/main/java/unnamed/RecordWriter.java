/*
 * Saves a GameMain's data as the one record of a named record store, creating the store when
 * needed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordWriter {

    public static final boolean save(String storeName, GameMain source) {
        RecordStore store = null;

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            // The data is serialized into memory first, so the store is only opened when
            // writeRecord reports it wrote something; a false result still makes save return true.
            boolean written = source.writeRecord(storeName, out);
            out.close();

            if (written) {
                store = RecordStore.openRecordStore(storeName, true);
                byte[] data = buffer.toByteArray();
                // An empty store gets its first record; otherwise record 1 is overwritten, so the
                // store holds a single record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
                store.closeRecordStore();
            }
            return true;

        } catch (Exception ex) {
            // On any failure the store is closed if it was opened, and save returns false.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ignored) {
            }
            return false;
        }
    }

}
