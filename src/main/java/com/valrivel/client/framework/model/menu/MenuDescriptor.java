package com.valrivel.client.framework.model.menu;

/**
 * One menu entry built by the code: a label and the event (type, code, data) it sends when chosen.
 * A null label is a separator; Integer.MIN_VALUE in the type or code means no command.
 */
public class MenuDescriptor {
    public String label;
    public int eventType;
    public int eventCode;
    public Object eventData;

    public MenuDescriptor(String label, int eventType, int eventCode, Object eventData) {
        this.label = label;
        this.eventType = eventType;
        this.eventCode = eventCode;
        this.eventData = eventData;
    }

    public MenuDescriptor(String label, int eventType, int eventCode, Object eventData, int extra) {
        this(label, eventType, eventCode, eventData);
    }

    public final void disable() {
        this.eventType = Integer.MIN_VALUE;
        this.eventCode = Integer.MIN_VALUE;
    }
}
