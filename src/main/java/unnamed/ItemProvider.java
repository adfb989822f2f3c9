/*
 * Keeps a process-wide registry of providers, filled by the base constructor, and answers queries
 * by asking each registered provider in registration order. Because the order is shared,
 * `getNames()[i]` and `getItems(d)[i]` come from the same provider.
 */
package unnamed;

import com.valrivel.shared.DialogItem;

import java.util.Vector;

public abstract class ItemProvider {
    private static Vector registry = new Vector();

    public static String[] getNames() {
        int cnt;
        final String[] names = new String[cnt = registry.size()];
        for (int i = 0; i < cnt; i++) names[i] = ((ItemProvider) registry.elementAt(i)).getName();
        return names;
    }

    public abstract String getName();

    public static ComponentList[] getItems(final DialogItem dataset) {
        int cnt;
        final ComponentList[] items = new ComponentList[cnt = registry.size()];
        for (int i = 0; i < cnt; i++) items[i] = ((ItemProvider) registry.elementAt(i)).buildItem(dataset);
        return items;
    }

    public abstract ComponentList buildItem(DialogItem dataset);

    /**
     * Registration runs before any subclass constructor body, so a provider is visible to the
     * static queries before its own fields are set. Nothing removes entries, and each new instance
     * adds one more slot to both result arrays.
     */
    public ItemProvider() {
        registry.addElement(this);
    }
}
