/*
 * Describes a request for one page of groups: a key, a filter string, the index of the first
 * entry, a page size of 25, and a byte of flags holding a sort bit and a type field. Both
 * constructors run setTypeBits and then setSortBit, so every new call starts with flags 9. equals
 * and hashCode compare all five fields, and toDictionary and fromDictionary carry them under
 * one-letter keys.
 */
package com.valrivel.messaging;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Transferrable;

public class GetGroupListCall implements Transferrable {
    private int key;
    private byte flags;
    private String filter;
    private int first;
    private int max;

    public GetGroupListCall() {
        // -1 when no key is given; the other constructor takes the key from the caller.
        this.key = -1;
        this.setTypeBits();
        this.filter = null;
        this.first = 0;
        this.max = 25;
        this.setSortBit();
    }

    public GetGroupListCall(int key, int first, String filter) {
        this.key = key;
        this.setTypeBits();
        this.first = first;
        this.max = 25;
        this.filter = filter;
        this.setSortBit();
    }

    private void setTypeBits() {
        // -15 is 11110001 in binary, so this clears bits 1-3 (mask 14) before ORing in 8, leaving
        // a type value of 8.
        this.flags = (byte)(this.flags & -15);
        this.flags = (byte)(this.flags | 8);
    }

    private void setSortBit() {
        // -2 clears only bit 0, which is then set, so the sort bit is always 1 after construction.
        this.flags = (byte)(this.flags & -2);
        this.flags = (byte)(this.flags | 1);
    }

    public final String toString() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("GetGroupListCall[key:").append(this.key).append(",type:").append((byte)(this.flags & 14)).append(",filter:").append(this.filter).append(",first:").append(this.first).append(",max:").append(this.max).append(",sort:").append((byte)(this.flags & 1)).append("]");
        return buffer.toString();
    }

    public final int hashCode() {
        // Uses the same fields as equals, so equal calls hash alike.
        int keyPart = this.key + 31;
        int result = 31 * keyPart + (this.filter == null ? 0 : this.filter.hashCode());
        result = 31 * result + this.first;
        result = 31 * result + this.flags;
        result = 31 * result + this.max;
        return result;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else if (this.getClass() != other.getClass()) {
            return false;
        } else {
            GetGroupListCall call = (GetGroupListCall)other;
            if (this.filter == null) {
                if (call.filter != null) {
                    return false;
                }
            } else if (!this.filter.equals(call.filter)) {
                return false;
            }

            if (this.first != call.first) {
                return false;
            } else if (this.flags != call.flags) {
                return false;
            } else if (this.max != call.max) {
                return false;
            } else if (this.key != call.key) {
                return false;
            } else {
                return true;
            }
        }
    }

    public final Dictionary toDictionary() {
        Dictionary dictionary = DictionaryFactory.create(GetGroupListCall.class.getName());
        dictionary.put("k", new Integer(this.key));
        // Flags are stored as a Byte; fromDictionary casts them back the same way.
        dictionary.put("f", new Byte(this.flags));
        dictionary.put("i", this.filter);
        dictionary.put("g", new Integer(this.first));
        dictionary.put("r", new Integer(this.max));
        return dictionary;
    }

    public final void fromDictionary(Dictionary dictionary) {
        this.key = (Integer)dictionary.get("k");
        // Every entry except "i" must be present, because unboxing a missing one throws
        // NullPointerException; "f" must hold a Byte.
        this.flags = (Byte)dictionary.get("f");
        this.filter = (String)dictionary.get("i");
        this.first = (Integer)dictionary.get("g");
        this.max = (Integer)dictionary.get("r");
    }
}
