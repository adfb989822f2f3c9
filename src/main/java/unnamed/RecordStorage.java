package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Stores byte arrays split into fixed-size RMS records.
 */
public final class RecordStorage implements ByteStore {

    /**
     * Maximum record size
     */
    private final int recordSize;

    /**
     * Record store opened by this instance of the low-level storage
     */
    private RecordStore store;

    /**
     * Platform whose MIDlet version is used to check if the data is outdated
     */
    private final Platform platform;

    /**
     * maxRecordSize is a divisor in save and must be positive.
     */
    public RecordStorage(int maxRecordSize, Platform platform) {
        recordSize = maxRecordSize;
        this.platform = platform;
    }

    public byte[] load(String name) {
        byte[] data = null;
        boolean clear = false;
        try {
            // Compare the stored MIDlet version with the current one
            RecordStore service = RecordStore.openRecordStore(
                    "Y7aQm1", true, RecordStore.AUTHMODE_PRIVATE, true);

            String currentVersion = platform.getJadProperty("MIDlet-Version");
            String storedVersion;

            byte[] version = currentVersion.getBytes();
            // The "Y7aQm1" store keeps the version as its only record; the first call stores it
            // and treats it as matching, so nothing is cleaned.
            if (service.getNumRecords() == 0) {
                service.addRecord(version, 0, version.length);
                storedVersion = currentVersion;
            } else {
                // RMS record IDs start at 1, so record 1 is the one added on the first run.
                storedVersion = new String(service.getRecord(1));
            }

            // If the versions mismatch, update the stored version and
            // clean up stale data
            if (!currentVersion.equals(storedVersion)) {
                // On a version change the stored value is replaced and the requested store
                // deleted, unless it is "settings", so it reopens empty.
                service.setRecord(1, version, 0, version.length);
                clear = true;

                // Perform the stale data cleanup
                if (!name.equals("settings")) {
                    remove(name);
                }
            }
            service.closeRecordStore();

            store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_PRIVATE, false);
            // deleteStaleStores acts only while store is non-null, so it must run after the open
            // above. The store just opened is still open, so its own deletion fails and is
            // ignored.
            if (clear) {
                // Delete all record stores except the known ones
                deleteStaleStores();
            }

            // Obtain the record length and allocate enough memory to
            // hold all records at once
            int numRecords = store.getNumRecords();
            if (numRecords != 0) {
                // Record i + 1 is copied to offset i * recordSize, so IDs are taken as consecutive
                // from 1 and all records but the last as exactly recordSize bytes; the buffer is
                // sized from the last record's length.
                int len = store.getRecordSize(numRecords);
                data = new byte[(numRecords - 1) * recordSize + len];

                // Load the data
                for (int i = 0; i < numRecords; i++) {
                    store.getRecord(i + 1, data, i * recordSize);
                }
            }
        } catch (RecordStoreException e) {
            // Always try to remove a corrupted record store.
            remove(name);
        } finally {
            // Runs on success and failure alike; the store is closed but the field is not cleared.
            closeStore();
        }
        return data;
    }

    public boolean save(String name, byte[] data) {
        boolean status = true;
        try {
            // The data replaces what the store held: it is deleted and created anew
            remove(name);
            store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_PRIVATE, true);

            // Number of records to be added
            int partial = data.length % recordSize;
            // 2500 bytes with recordSize 1024 give two full records and one of 452 bytes; an exact
            // multiple ends with an empty record.
            int integral = data.length / recordSize;
            for (int i = 0; i < integral; i++) {
                store.addRecord(data, i * recordSize, recordSize);
            }

            // Write the remaining part of the data
            store.addRecord(data, data.length - partial, partial);

            // Close the storage
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            // If there's a problem, delete the saved data
            remove(name);

            // Any store error, a full store among them, makes save return false.
            status = false;
        } finally {
            // On success the store is already closed here; the second close raises
            // RecordStoreNotOpenException, which closeStore ignores.
            closeStore();
        }
        return status;
    }

    public void remove(String name) {
        // Close the loaded storage
        if (store != null) {
            closeStore();
            store = null;
        }

        // Remove the record store with all its contents
        try {
            // Failures, including a store that does not exist, are ignored.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) { /* ignored here */ }
    }

    /**
     * Deletes every record store on the device except the ones used by
     * this MIDlet.
     */
    private void deleteStaleStores() {
        if (store != null) {
            String[] stores = RecordStore.listRecordStores();
            for (int i = 0; i < stores.length; i++) {
                // Names are compared ignoring case; these four stores survive a version change.
                if ((stores[i].equalsIgnoreCase("settings") ||
                        stores[i].equalsIgnoreCase("Y7aQm1") ||
                        stores[i].equalsIgnoreCase("X1r9q4") ||
                        stores[i].equalsIgnoreCase("partitions"))) {
                    continue;
                }
                try {
                    RecordStore.deleteRecordStore(stores[i]);
                } catch (Exception exc) {
                    // ignored
                }
            }
        }
    }

    /**
     * Closes the currently opened record store, ignoring any errors.
     */
    private void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                // ignored
            } catch (RecordStoreException e) {
                // ignored
            }
        }
    }
}
