/*
 * Keeps a persisted list of updates holding at most one per type and capped at 100, ordered so
 * that each entry compares greater than or equal to those after it. Sources are registered by
 * command type. For a command of a registered type, the source is asked for updates, and each one
 * with a non-empty mode replaces any entry of its type, is placed in order and is announced on the
 * event bus as event 9/4. init must run before any command arrives, because it loads or creates
 * the list and registers the contact book for type 10001.
 */
package unnamed;

import com.valrivel.client.system.updates.Update;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class UpdateRegistry implements Lifecycle, CommandHandler {
    private EventBus eventBus;
    /**
     * Maps an Integer command type to its UpdateSource; registering a type again replaces its
     * source.
     */
    private final Hashtable handlers;
    private Vector updates;
    /**
     * Size cap for the update list.
     */
    private static int maxUpdates = 100;

    public UpdateRegistry() {
        handlers = new Hashtable();
        Calendar.getInstance();
        Calendar.getInstance();
    }

    public final void handleCommand(int type, int command, Object data) {
        UpdateSource source;
        Update[] changes;
        // Only types registered through registerHandler produce updates. updates is set in
        // init, which must run first.
        if (handlers.containsKey(new Integer(type)) &&
                (source = (UpdateSource) handlers.get(new Integer(type))) != null &&
                (changes = source.fetchUpdates(type, command, data)) != null) {
            for (int i = 0; i < changes.length; i++) {
                String content = changes[i].getMode();
                // Changes with a null or empty mode are skipped: they are neither stored nor
                // announced.
                if (content != null && !content.equals("")) {
                    int kind = changes[i].getType();
                    Enumeration e = updates.elements();
                    while (e.hasMoreElements()) {
                        Update existing = (Update) e.nextElement();
                        // Removes only the first entry of the same type, which keeps one entry per
                        // type as long as every insert passes through here.
                        if (existing.getType() == kind) {
                            updates.removeElement(existing);
                            break;
                        }
                    }
                    boolean inserted = false;
                    if (updates.isEmpty()) {
                        updates.addElement(changes[i]);
                    } else {
                        // When full, the entry at index maxUpdates - 1 (the last one) is dropped
                        // before inserting, so the size stays at the cap.
                        if (updates.size() >= maxUpdates) {
                            updates.removeElementAt(maxUpdates - 1);
                        }
                        int size = updates.size();
                        for (int j = 0; j < size; j++) {
                            Object other = updates.elementAt(j);
                            // A new update goes before the first entry it compares greater than or
                            // equal to, which keeps the order descending and puts it ahead of
                            // equal entries: with existing values [5, 3], a 4 lands at index 1.
                            if (changes[i].compareTo(other) >= 0) {
                                updates.insertElementAt(changes[i], j);
                                inserted = true;
                                break;
                            }
                        }
                        if (!inserted) {
                            updates.addElement(changes[i]);
                        }
                    }
                    eventBus.dispatch(9, 4, changes[i]);
                }
            }
        }
    }

    public final void registerHandler(int type, UpdateSource source) {
        handlers.put(new Integer(type), source);
    }

    /**
     * Clears only the sources; the stored updates stay.
     */
    public final void close() {
        handlers.clear();
    }

    public final void pause() {
    }

    public final void resume() {
    }

    public final void init() {
        CacheStore cacheStore = App.getInstance().getCacheStore();
        // Reuses the cached vector when one exists; otherwise an empty one is created and stored
        // under the same keys.
        updates = (Vector) cacheStore.load("updates", "updates", true);
        if (updates == null) {
            updates = new Vector();
            cacheStore.store("updates", "updates", updates, true);
        }
        eventBus = App.getInstance().getConnection();
        eventBus.register(this, -1);
        registerHandler(10001, App.getInstance().getContactBook());
    }
}
