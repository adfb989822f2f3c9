/*
 * Identifies a contact by server and user strings and converts them to and from a Dictionary under
 * "s" and "u". Group rebuilds its member list from such dictionaries.
 */
package com.valrivel.messaging;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Transferrable;

public class ContactId implements Transferrable {
    public String server;
    public String user;

    public ContactId(String server, String user) {
        this.server = server;
        this.user = user;
    }

    public ContactId() {
    }

    /**
     * Reads the "s" and "u" entries written by toDictionary.
     */
    public ContactId(Dictionary dictionary) {
        this.fromDictionary(dictionary);
    }

    public void fromDictionary(Dictionary dictionary) {
        this.server = (String)dictionary.get("s");
        this.user = (String)dictionary.get("u");
    }

    public Dictionary toDictionary() {
        Dictionary dictionary;
        (dictionary = DictionaryFactory.create()).put("s", this.server);
        dictionary.put("u", this.user);
        return dictionary;
    }

    public boolean equals(Object other) {
        if (!(other instanceof ContactId)) {
            return false;
        } else if (other == this) {
            return true;
        } else {
            ContactId id = (ContactId)other;
            // Null-tolerant on both fields through Group.equalsSafe, so two ids with null server
            // and user are equal.
            return Group.equalsSafe(this.server, id.server) && Group.equalsSafe(this.user, id.user);
        }
    }

    public int hashCode() {
        return this.server.hashCode() ^ this.user.hashCode();
    }

    public String toString() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(this.server).append(':').append(this.user);
        return buffer.toString();
    }
}
