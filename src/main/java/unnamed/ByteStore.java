/*
 * Interface for loading, saving and removing byte arrays, each keyed by a group name.
 */
package unnamed;

public interface ByteStore {
 byte[] load(String group);
 boolean save(String group, byte[] value);
 void remove(String group);
}
