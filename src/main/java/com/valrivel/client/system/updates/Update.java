/*
 * Holds one update record (sequence, type, key, info, priority, value, mode, timestamp) and
 * converts it to and from a Dictionary under one-letter keys. toDictionary writes each field and
 * fromDictionary reads the same keys back, so the two must change together. compareTo orders
 * updates by timestamp alone.
 */
package com.valrivel.client.system.updates;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Transferrable;

public class Update implements Transferrable {
    /**
     * Dictionary key for the key field; the other fields use inline literals.
     */
    private static final Object KEY_TAG = "h";
    private int sequence;
    private int type;
    private String info;
    private int priority;
    private Object value;
    private String mode;
    private long timestamp;
    private String key;

    public Update() {
    }

    public Update(int sequence, int type, String key, String info, int priority, Object value, String mode, long timestamp) {
        this.sequence = sequence;
        this.type = type;
        this.info = info;
        this.priority = priority;
        this.value = value;
        this.mode = mode;
        this.timestamp = timestamp;
        this.key = key;
    }

    /**
     * Leaves key and info null.
     */
    public Update(int sequence, int type, int priority, Object value, String mode, long timestamp) {
        this.sequence = sequence;
        this.type = type;
        this.priority = priority;
        this.value = value;
        this.mode = mode;
        this.timestamp = timestamp;
    }

    public final int getType() {
        return this.type;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final String getInfo() {
        return this.info;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final Object getValue() {
        return this.value;
    }

    public final String getMode() {
        return this.mode;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getKey() {
        return this.key;
    }

    /**
     * Records the Update class name in the dictionary; the ints and the long are boxed because the
     * dictionary holds objects.
     */
    public final Dictionary toDictionary() {
        Dictionary dictionary = DictionaryFactory.create(Update.class.getName());
        dictionary.put("s", new Integer(this.sequence));
        dictionary.put("t", new Integer(this.type));
        dictionary.put("i", this.info);
        dictionary.put("a", new Integer(this.priority));
        dictionary.put("k", this.value);
        dictionary.put("m", this.mode);
        dictionary.put("d", new Long(this.timestamp));
        dictionary.put(KEY_TAG, this.key);
        return dictionary;
    }

    public final void fromDictionary(Dictionary dictionary) {
        // The "s", "t" and "d" entries must be present, because unboxing a missing Integer or Long
        // throws NullPointerException.
        this.sequence = (Integer)dictionary.get("s");
        this.type = (Integer)dictionary.get("t");
        this.info = (String)dictionary.get("i");
        // A missing "a" entry is allowed and gives priority -1 rather than failing.
        Integer storedPriority = (Integer)dictionary.get("a");
        if (storedPriority != null) {
            this.priority = storedPriority.intValue();
        } else {
            this.priority = -1;
        }

        this.value = dictionary.get("k");
        this.mode = (String)dictionary.get("m");
        this.timestamp = (Long)dictionary.get("d");
        this.key = (String)dictionary.get(KEY_TAG);
    }

    /**
     * Equal timestamps compare as 0 even when sequence or other fields differ; otherwise 5 against
     * 3 gives 1 and 3 against 5 gives -1. A non-Update argument throws ClassCastException.
     */
    public final int compareTo(Object other) {
        Update update = (Update)other;
        if (this.timestamp == update.timestamp) {
            return 0;
        } else {
            return this.timestamp > update.timestamp ? 1 : -1;
        }
    }
}
