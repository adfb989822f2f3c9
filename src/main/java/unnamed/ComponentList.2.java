package unnamed;

/**
 * List of screen components backed by plain objects; GroupList implements it.
 */
public interface ComponentList {
    public abstract void insert(int atIndex, Object topic);
    
    public abstract void remove(Object topic);
    
    public abstract int indexOf(Object topic);
    
    public abstract BaseScreen2 last();
    
    public abstract BaseScreen2 get(int index);
    
    public abstract int size();
    
    public abstract Object getAt(int index);
    
    public abstract boolean remove2(Object topic);
    
    public abstract void clear();
}
