package unnamed;

/**
 * Key-value store that can also list its values and report a key name.
 */
public interface Dictionary
{
	void put(Object key, Object value);
	
	Object get(Object key);
	
	void removeKey(Object key);
	
	int size();
	
	Object[] values();
	
	String keyName();
}
