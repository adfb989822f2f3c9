/*
 * Reads fixed-numbered records from the Settings record store: 1 user id, 2 PIN-remembered flag, 3
 * PIN, 4 last sign-in time. Each read opens and closes the store, and any failure yields null, so
 * the getters fall back to empty, false or 0.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class SettingsStore {
    public static boolean hasSettings() {
        String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
        boolean found = false;
        for (int i = 0; i < stores.length; i++) {
            if (stores[i].equals("Settings")) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    public static void deleteSettings() {
    	try{
    		// Exceptions are swallowed, so a missing store is not reported.
    		javax.microedition.rms.RecordStore.deleteRecordStore("Settings");
    	}catch(Exception e) {
    	}
    }

    public static boolean isPinRemembered() {
        // Record 2 is a flag byte, and any non-zero first byte means set; a missing one means unset.
        byte[] flag = readRecord(2);
        return flag != null && flag[0] != 0;
    }

    public static String getUserId() {
        String value = "";
        byte[] primary;
        // A missing record or one starting with a zero byte yields the empty string; bytes decode
        // with the platform default charset.
        if( ( primary = readRecord(1) ) != null && primary[0] != 0 )
        	value = new String(primary);
        return value;
    }

    public static String getPin() {
    	String value = "";
        byte[] secondary;
        if( ( secondary = readRecord(3) ) != null && secondary[0] != 0 )
        	value = new String(secondary);
        return value;
    }

    public static long getLastSignInTime() {
        byte[] number = readRecord(4);
        // The record holds hex text, so "1f" gives 31; text that is not hex throws
        // NumberFormatException here.
        return number == null ? 0L : Long.parseLong(new String(number), 16);
	}

	private static byte[] readRecord(int id) {
		byte[] record = null;
		try {
			// Passing false means a missing store throws instead of being created, which the catch
			// turns into null.
			RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("Settings", false, RecordStore.AUTHMODE_PRIVATE, true);
			try {
				record = store.getRecord(id);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
        return record;
	}
}
