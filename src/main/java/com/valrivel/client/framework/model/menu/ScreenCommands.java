package com.valrivel.client.framework.model.menu;

import java.util.Vector;

import unnamed.ActionHandler;
import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Transferrable;

/**
 * A named soft-key and menu set read from /app.ser: the Options label and entries, the entries of
 * the context menu opened on a focused row, the back entry of the right soft key, and the action
 * the fire key runs. setListener binds the handler that runs the actions of all of them.
 */
public class ScreenCommands implements Transferrable {
    public String label;
    public Vector items;
    public Vector leftItems;
    public MenuItem backItem;
    public String action;
    public ActionHandler handler;

    public final boolean hasOptions() {
        return items != null && items.size() > 0;
    }

    public final void setListener(ActionHandler handler) {
        this.handler = handler;
        bind(items, handler);
        bind(leftItems, handler);
        if (backItem != null) {
            backItem.setListener(handler);
        }
    }

    private static void bind(Vector entries, ActionHandler handler) {
        MenuItem[] all = toMenuItems(entries);
        for (int i = 0; i < all.length; i++) {
            all[i].setListener(handler);
        }
    }

    /**
     * Null gives an empty array.
     */
    public static MenuItem[] toMenuItems(Vector entries) {
        MenuItem[] all = new MenuItem[entries == null ? 0 : entries.size()];
        if (entries != null) {
            entries.copyInto(all);
        }
        return all;
    }

    public void fromDictionary(Dictionary d) {
        label = (String) d.get("l");
        items = (Vector) d.get("i");
        leftItems = (Vector) d.get("x");
        backItem = (MenuItem) d.get("b");
        action = (String) d.get("a");
    }

    public Dictionary toDictionary() {
        Dictionary d = DictionaryFactory.create(getClass().getName());
        d.put("l", label);
        d.put("i", items);
        d.put("x", leftItems);
        d.put("b", backItem);
        d.put("a", action);
        return d;
    }
}
