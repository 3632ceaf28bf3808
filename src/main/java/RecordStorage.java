/*
 * Opens the named store for each call, creating it when absent, and closes it in finally, so no
 * store stays open between calls; load turns any failure into null, and save prints failures and
 * goes on.
 */
import javax.microedition.rms.RecordStore;

/**
 * Numbered records on the MIDP record store. A record store numbers its records in the order they
 * are added, so saving record 3 first adds empty records 1 and 2; an empty record reads back as
 * null, like one that does not exist.
 */
public class RecordStorage {

    public byte[] load(String store, int recordId) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            try {
                return rs.getRecord(recordId);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void save(String store, int recordId, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            try {
                // Pads with empty records until recordId exists: with next id 2 and recordId 4,
                // records 2, 3 and 4 are added, then 4 is overwritten.
                while (rs.getNextRecordID() <= recordId) {
                    rs.addRecord(null, 0, 0);
                }
                rs.setRecord(recordId, data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
