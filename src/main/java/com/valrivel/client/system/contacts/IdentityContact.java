/*
 * Wraps a Contact: the copy constructor takes over all fields of another contact, and toString
 * prefixes "Identity".
 */
package com.valrivel.client.system.contacts;

import com.valrivel.messaging.Contact;

public class IdentityContact extends Contact {
    public IdentityContact(Contact contact) {
        super.copyFrom(contact);
    }

    public IdentityContact() {
    }

    public final String toString() {
        return "Identity" + super.toString();
    }
}
