/*
 * Extends ContactId with an external name that is serialized under "x" alongside the parent's "s"
 * and "u" entries. The name also takes part in equality, hashing and the string form, and it can
 * only be set through fromDictionary.
 */
package com.valrivel.messaging;

import unnamed.Dictionary;
import unnamed.Transferrable;

public class ExternalId extends ContactId implements Transferrable {
    private String externalName;

    public final void fromDictionary(Dictionary dictionary) {
        super.fromDictionary(dictionary);
        this.externalName = (String)dictionary.get("x");
    }

    public final Dictionary toDictionary() {
        Dictionary dictionary = super.toDictionary();
        dictionary.put("x", this.externalName);
        return dictionary;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!super.equals(other)) {
            return false;
        } else if (this.getClass() != other.getClass()) {
            return false;
        } else {
            ExternalId id = (ExternalId)other;
            if (this.externalName == null) {
                if (id.externalName != null) {
                    return false;
                }
            } else if (!this.externalName.equals(id.externalName)) {
                return false;
            }

            return true;
        }
    }

    public final int hashCode() {
        // A null external name leaves just 31 times the parent hash.
        return super.hashCode() * 31 + (this.externalName == null ? 0 : this.externalName.hashCode());
    }

    public final String toString() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(super.toString()).append(':').append(this.externalName);
        return buffer.toString();
    }
}
