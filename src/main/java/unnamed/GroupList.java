package unnamed;

import com.valrivel.client.framework.model.menu.MenuDescriptor;
import com.valrivel.messaging.Group;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds Group objects in items, caches one GroupItem wrapper per group, and can show one extra
 * item after the groups.
 */
public final class GroupList implements ComponentList {
    public Hashtable cache;
    public Vector items;
    public boolean hasExtra;
    public Component extraItem;
    public boolean showAccess;

    public GroupList() {
        this.cache = new Hashtable();
        this.items = new Vector();
    }
    
    public final void insert(int pos, Object group) {
        // take no action.
    }
    
    /**
     * Removal is done by remove; this method only adds.
     */
    public final void add(Object topic) {
        // appends the object unless it is already listed
        if (items.indexOf(topic) == -1) {
            items.addElement(topic);
        }
    }
        
    public final int indexOf(Object o) {
       Object p = o;
       // Callers may pass a wrapper, but items holds groups, so the wrapper is unwrapped first.
       if (o instanceof GroupItem) {
           p = ((GroupItem) p).group;
       }
       return items.indexOf(p);
    }
    
    public final Component last() {
        if (hasExtra && extraItem != null) return extraItem;
        return (Component) get(items.size() - 1);
    }
    
    public final Component get(int index) {
        // One past the last group returns extraItem when hasExtra is set, even if it is null,
        // although size() does not count a null extra item.
        if (index == items.size() && hasExtra) return extraItem;
        Group group = (Group) items.elementAt(index);
        GroupItem item = (GroupItem) cache.get(group);
        if (item == null) {
            MenuDescriptor[] menus = GroupItem.buildMenus(group);
            item = new GroupItem(group, menus);
            // showAccess is read only when the wrapper is created; cached wrappers keep the old value
            // until removed or cleared.
            item.showAccess = showAccess;
            cache.put(group, item);
        }
        return item;
    }
    
    public final int size() {
        // An empty list reports 0 even with an extra item; 3 groups plus an extra item report 4.
        return items.size() > 0 ? items.size() + (hasExtra && extraItem != null ? 1 : 0) : 0;
    }
    
    public final Object getAt(int index) {
        // get the flat, underlying item.
        return items.elementAt(index);
    }
    
    public final boolean remove(Object o) {
        // Drops the cached wrapper so a group added again gets a fresh one.
        cache.remove(o);
        return items.removeElement(o);
    }
    
    public final void clear() {
        cache.clear();
        items.removeAllElements();
    }

    public final void set(int index, Object group) {
        items.setElementAt(group, index);
    }
}
