package unnamed;

/**
 * Key-value store that can also list its keys and report the name of the class it stands for.
 */
public interface Dictionary
{
	void put(Object key, Object value);
	
	Object get(Object key);
	
	void removeKey(Object key);
	
	int size();
	
	Object[] keys();
	
	String getClassName();
}
