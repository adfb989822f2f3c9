/*
 * Holds one analytics-style event as string-keyed attributes, with the event name under p_event,
 * and writes it as a length-prefixed RapObject frame. Callers either build it from a name (which
 * also stamps p_time) or wrap an existing table that must already carry p_event.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class EventData {
    private Hashtable attributes = new Hashtable(3);

    public EventData(String name) {
        this(name, null);
    }

    public EventData(String name, Hashtable properties) {
        if (properties != null) {
			putAll(properties);
        }
        // The name is put after the copied properties, so it overrides any p_event they contain.
        put("p_event", name);
        // p_time is whole seconds since the epoch, kept as a decimal string; 1500 ms gives "1".
        long time = System.currentTimeMillis() / 1000L;
        attributes.put("p_time", new StringBuffer().append(time).append("").toString());
    }

    /**
     * No p_time is added here, and the given table is copied, not kept.
     */
    public EventData(Hashtable properties) {
        if (!properties.containsKey("p_event"))
            throw new IllegalArgumentException("p_event not found in attributes");
        putAll(properties);
    }

    public final String getEventName() {
        return getString("p_event");
    }

    public final void put(String key, String value) {
        attributes.put(key, value);
    }

    public final Object get(String key) {
        return attributes.get(key);
    }

    public final String getString(String key) {
        // Values copied in by putAll can be any Object, so a non-String value makes this cast
        // throw ClassCastException.
        return (String) attributes.get(key);
    }
    
    public final String toString() {
        return attributes.toString();
	}

    public final void writeTo(OutputStream out) throws IOException {
        RapObject rap = new RapObject(1, (byte) 0);
        Enumeration keys = attributes.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Object val = get(key);
			rap.put(key, val);
        }
        RapCodec codec = new RapCodec(null, true);
        codec.writeRapObject(rap, null);
		byte[] data = codec.toBytes();
		// The frame is the byte count in ASCII digits, then '!', then the encoded bytes: 120
		// encoded bytes are written as "120!" followed by those bytes.
		byte[] datalen = Integer.toString(data.length).getBytes();
		out.write(datalen, 0, datalen.length);
		out.write('!');
		out.write(data, 0, data.length);
	}

    private void putAll(Hashtable properties) {
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
			Object value = properties.get(key);
            attributes.put(key, value);
        }
    }
}
