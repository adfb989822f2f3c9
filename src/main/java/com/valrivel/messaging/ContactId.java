package com.valrivel.messaging;

import unnamed.ContextFactory;
import unnamed.CurrentHolder;
import unnamed.Dictionary;

public class ContactId implements CurrentHolder {
    public String server;
    public String user;

    public ContactId(String server, String user) {
        this.server = server;
        this.user = user;
    }

    public ContactId() {
    }

    /**
     * Reads the "s" and "u" entries written by getCurrent.
     */
    public ContactId(Dictionary dictionary) {
        this.setCurrent(dictionary);
    }

    public void setCurrent(Dictionary dictionary) {
        this.server = (String)dictionary.get("s");
        this.user = (String)dictionary.get("u");
    }

    /**
     * ExternalId adds an "x" entry to this same dictionary.
     */
    public Dictionary getCurrent() {
        Dictionary dictionary;
        (dictionary = ContextFactory.create()).put("s", this.server);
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
            return Group.equalsSafe(this.server, id.server) && Group.equalsSafe(this.user, id.user);
        }
    }

    /**
     * Requires both server and user to be set, although equals accepts nulls.
     */
    public int hashCode() {
        return this.server.hashCode() ^ this.user.hashCode();
    }

    /**
     * Gives "server:user", with null parts printed as "null".
     */
    public String toString() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(this.server).append(':').append(this.user);
        return buffer.toString();
    }
}
