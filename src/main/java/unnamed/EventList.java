/*
 * Keeps RiverEvent objects sorted newest first by timestamp, capped at 200, and hands out a
 * MessageGadget wrapper for each one on demand. Wrappers are cached in a Hashtable keyed by the
 * event, so the paths that drop an event also drop its wrapper. The list registers for connection
 * command 2, whose sub-commands trim entries from the front. Each stored event triggers a 9/1
 * dispatch.
 */
package unnamed;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

public final class EventList implements ComponentList, Resources2, CommandHandler {
    /**
     * Upper bound on stored events; it also sizes the initial wrapper table.
     */
    private int capacity;

    public int[] ids;
    public Hashtable wrappers;
    public Vector items;

    public EventList(int[] ids) {
        capacity = 200;
        this.wrappers = new Hashtable(capacity);
        this.items = new Vector();
        this.ids = ids;
        App.getInstance().getConnection().register(this, 2);
    }

    /**
     * Builds the wrapper on first request and reuses it afterwards. Visibility is decided once, at
     * creation, from the current filter, so a later filter change leaves cached wrappers as they
     * were.
     */
    public final Component get(int index) {
        RiverEvent event = (RiverEvent) this.items.elementAt(index);
        Component screen;
        screen = (MessageGadget) this.wrappers.get(event);
        if (screen == null) {
            screen = new MessageGadget(event);
            int cat = EventFilter.toMask(EventFilter.current());
            // For example, type 0b0100 against mask 0b0011 gives 0, so the new wrapper starts
            // hidden.
            if ((event.type & cat) == 0) {
                screen.setVisible(false);
            }

            this.wrappers.put(event, screen);
        }

        return screen;
    }

    public final void insert(int pos, Object item) {
    }

    public final boolean remove(Object item) {
        this.wrappers.remove(item);
        return this.items.removeElement(item);
    }

    public final void clear() {
        this.wrappers.clear();
        this.items.removeAllElements();
    }

    public final void set(int pos, Object item) {
        this.items.setElementAt(item, pos);
    }

    public final Object getAt(int index) {
        return this.items.elementAt(index);
    }

    /**
     * Accepts an event or its wrapper; a wrapper is unwrapped to its item so the lookup matches
     * what the Vector holds.
     */
    public final int indexOf(Object item) {
        Object object = item;
        if (item instanceof MessageGadget) {
            object = ((MessageGadget) object).getItem();
        }

        return this.items.indexOf(object);
    }

    private void removeAt(int pos) {
        RiverEvent event = (RiverEvent) this.items.elementAt(pos);
        this.wrappers.remove(event);
        this.items.removeElementAt(pos);
    }

    /**
     * Inserts before the first stored event whose timestamp is not greater, keeping descending
     * order with new ties placed ahead. When 200 are stored, the oldest (last) entry is checked
     * first: an older event is dropped silently, otherwise the oldest is evicted. Example with a
     * full list ending [..., 5, 3]: adding 2 returns early; adding 4 evicts 3 and lands before 5's
     * successors.
     */
    public final void add(Object item) {
        RiverEvent event = (RiverEvent) item;
        if (this.items.size() >= this.capacity) {
            RiverEvent last = (RiverEvent) this.items.elementAt(this.items.size() - 1);
            if (event.timestamp < last.timestamp) {
                return;
            }

            this.removeAt(this.items.size() - 1);
        }

        boolean inserted = false;
        for (int i = 0; i < this.items.size(); ++i) {
            RiverEvent own = (RiverEvent) this.items.elementAt(i);
            if (event.timestamp >= own.timestamp) {
                this.items.insertElementAt(event, i);
                inserted = true;
                break;
            }
        }

        // Reached when the list is empty or the event is older than every stored one.
        if (!inserted) {
            this.items.addElement(event);
        }

        App.getInstance().getConnection().dispatch(9, 1, null);
    }

    /**
     * With newest-first order this is the wrapper of the oldest event.
     */
    public final Component last() {
        if (this.items.size() == 0) {
            throw new NoSuchElementException("Vector is empty");
        } else {
            return this.get(this.items.size() - 1);
        }
    }

    public final int size() {
        return this.items.size();
    }

    /**
     * Front entries go through removeAt so their wrappers go too. Sub-command 0 leaves the last
     * ten entries and 1 the last two; with 25 entries, case 0 removes 15, and a shorter list is
     * left alone.
     */
    public final void handleCommand(int commandId, int subId, Object data) {
        if (commandId == 2) {
            int size = this.items.size();
            switch (subId) {
                case 0:
                    for (int i = 0; i < size - 10; ++i) {
                        this.removeAt(0);
                    }
                    break;
                case 1:
                    for (int i = 0; i < size - 2; ++i) {
                        this.removeAt(0);
                    }
            }
        }

    }

    private EventList() {
    }

    /**
     * Two nulls are equal and a null first argument equals nothing else, so equals is only called
     * on a non-null receiver.
     */
    public static boolean equalsSafe(Object x, Object y) {
        if (x == null) {
            return y == null ? true : false;
        } else {
            return x.equals(y);
        }
    }
}
