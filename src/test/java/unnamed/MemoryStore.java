package unnamed;

import java.util.Hashtable;

/** A ByteStore kept in memory, for the tests of what the program saves. */
class MemoryStore implements ByteStore {
	private final Hashtable records = new Hashtable();

	public byte[] load(String group) {
		return (byte[]) records.get(group);
	}

	public boolean save(String group, byte[] value) {
		records.put(group, value);
		return true;
	}

	public void remove(String group) {
		records.remove(group);
	}
}
