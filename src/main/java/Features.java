import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's access to its resources and record stores. Each record store call opens the store,
 * does its one operation and closes it again; a failure is printed and leaves the store as it was.
 */
public class Features {

    /**
     * A missing resource is not reported here; getResourceAsStream gives null and the
     * DataInputStream fails only on its first read.
     */
    public static DataInputStream openStream(String name) {
        return new DataInputStream(Features.class.getResourceAsStream(name));
    }

    public static boolean hasStore(String store) {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when this MIDlet suite has no stores yet, so an empty
        // device answers false.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(store)) {
                return true;
            }
        }
        return false;
    }

    // Returns null when the record cannot be read.
    public static byte[] readRecord(String store, int id) {
        try {
            // Opened with false, so a missing store is an error that is printed and answered with
            // null rather than created empty.
            RecordStore rs = RecordStore.openRecordStore(store, false);
            byte[] data = rs.getRecord(id);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void createStore(String store) {
        try {
            RecordStore.openRecordStore(store, true).closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addRecord(String store, byte[] data) {
        try {
            // Opened with true, so the first record also creates the store; record ids start at 1.
            RecordStore rs = RecordStore.openRecordStore(store, true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setRecord(String store, int id, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            rs.setRecord(id, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
