package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordSaver
{

    /**
     * Writes the data supplied by the parent into the first record of the named record store.
     * @param name the record store name.
     * @return false if saving failed.
     */
    public static final boolean saveRecord(String name, GameMain parent) {
        RecordStore io = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(os);
            // When writeRecord returns false, the store is not touched and the method still
            // returns true.
            boolean status = parent.writeRecord(name, ds);
            ds.close();
            if (status) {
                io = RecordStore.openRecordStore(name, true );

                byte[] data = os.toByteArray();
                if (io.getNumRecords() == 0) {
                    io.addRecord(data, 0, data.length);
                } else {
                    // Record IDs start at 1, so this overwrites the first record.
                    io.setRecord(1, data, 0, data.length);
                }
                io.closeRecordStore();
            }
            return true;
        } catch (Exception ex) {
            // Any failure closes the store if it was opened, and the method returns false.
            try {
                if (io != null) {
                    io.closeRecordStore();
                }

            } catch (Exception r) { }
        }
        return false;
    }

}
