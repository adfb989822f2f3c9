package com.valrivel.client.framework.model.menu;

import unnamed.ActionHandler;
import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Transferrable;

/**
 * One entry of a ScreenCommands, read from /app.ser: a label (null for a separator), the event it
 * sends, and the action run on the bound handler once the event is sent, with the event data as
 * its one argument. The data is fixed, or returned by a payload method of the handler. A guard,
 * when present, is a method whose Boolean.TRUE result enables the entry.
 */
public class MenuItem implements Transferrable {
    public String label;
    public int eventType = Integer.MIN_VALUE;
    public int eventCode = Integer.MIN_VALUE;
    private Object eventData;
    private String payloadMethod;
    private Object lastData;
    private boolean fetched;
    private String action;
    public boolean promoted;
    public boolean separatorAfter;
    public Guard guard;
    private ActionHandler handler;

    public final class Guard {
        private final String condition;

        Guard(String condition) {
            this.condition = condition;
        }

        public boolean isSatisfied() {
            return handler != null && Boolean.TRUE.equals(handler.invokeAction(condition, null));
        }
    }

    public final Object getEventData() {
        lastData = payloadMethod == null || handler == null ? eventData : handler.invokeAction(payloadMethod, null);
        fetched = true;
        return lastData;
    }

    public final boolean hasEvent() {
        return eventType != Integer.MIN_VALUE && eventCode != Integer.MIN_VALUE;
    }

    public final boolean isEnabled() {
        return guard == null || guard.isSatisfied();
    }

    public final void onSelected() {
        if (!fetched) {
            getEventData();
        }
        fetched = false;
        if (action != null && handler != null) {
            handler.invokeAction(action, new Object[] {lastData});
        }
    }

    final void setListener(ActionHandler handler) {
        this.handler = handler;
    }

    public void fromDictionary(Dictionary d) {
        label = (String) d.get("l");
        Integer type = (Integer) d.get("t");
        Integer code = (Integer) d.get("c");
        eventType = type == null ? Integer.MIN_VALUE : type.intValue();
        eventCode = code == null ? Integer.MIN_VALUE : code.intValue();
        eventData = d.get("d");
        lastData = eventData;
        payloadMethod = (String) d.get("m");
        action = (String) d.get("a");
        promoted = Boolean.TRUE.equals(d.get("p"));
        separatorAfter = Boolean.TRUE.equals(d.get("s"));
        String condition = (String) d.get("g");
        guard = condition == null ? null : new Guard(condition);
    }

    public Dictionary toDictionary() {
        Dictionary d = DictionaryFactory.create(getClass().getName());
        d.put("l", label);
        if (hasEvent()) {
            d.put("t", new Integer(eventType));
            d.put("c", new Integer(eventCode));
        }
        d.put("d", eventData);
        d.put("m", payloadMethod);
        d.put("a", action);
        d.put("p", promoted ? Boolean.TRUE : Boolean.FALSE);
        d.put("s", separatorAfter ? Boolean.TRUE : Boolean.FALSE);
        d.put("g", guard == null ? null : guard.condition);
        return d;
    }
}
