/*
 * Ordered, index-addressed collection; get and last return Component, while getAt and the mutators
 * take plain Object.
 */
package unnamed;

public interface ComponentList
{
	int size();
	
	Component get(int index);
	
	void add(Object item);
	
	int indexOf(Object item);
	
	Component last();
	
	Object getAt(int index);
	
	void insert(int index, Object item);
	
	boolean remove(Object item);
	
	void clear();
	
	void set(int index, Object item);
}
