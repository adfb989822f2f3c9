/*
 * Adapts a Vector of Contact objects to the ComponentList interface. One ContactItem component is
 * created per contact on first access and cached in a table keyed by that contact. The vector
 * keeps the order, and add refuses duplicates. remove and clear drop both the contacts and their
 * cached items, so a contact added again gets a fresh item.
 */
package unnamed;

import com.valrivel.messaging.Contact;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

public final class ContactList implements ComponentList {
   private Hashtable contactItems;
   private boolean withIcons;
   private Vector contacts;

   public ContactList() {
      this.contactItems = new Hashtable();
      this.withIcons = true;
      this.contacts = new Vector();
   }

   /**
    * An item is created once per contact with the list's withIcons flag and starts unhighlighted.
    */
   private ContactItem getItem(Contact contact) {
      ContactItem item;
      if((item = (ContactItem)this.contactItems.get(contact)) == null) {
         (item = new ContactItem(contact, this.withIcons)).highlighted = false;
         this.contactItems.put(contact, item);
      }

      return item;
   }

   public final Component get(int index) {
      return this.getItem((Contact)this.contacts.elementAt(index));
   }

   public final Object getAt(int index) {
      return this.contacts.elementAt(index);
   }

   /**
    * Accepts either a contact or its ContactItem, mapping an item back to its contact before
    * searching.
    */
   public final int indexOf(Object value) {
      Object key = value;
      if(value instanceof ContactItem) {
         key = ((ContactItem)key).contact;
      }

      return this.contacts.indexOf(key);
   }

   public final void clear() {
      this.contactItems.clear();
      this.contacts.removeAllElements();
   }

   public final void add(Object value) {
      // Duplicates, judged by equals through Vector.indexOf, are ignored, so each contact appears
      // once.
      if(this.contacts.indexOf(value) == -1) {
         this.contacts.addElement(value);
      }

   }

   public final void insert(int index, Object value) {
   }

   public final boolean remove(Object value) {
      this.contactItems.remove(value);
      return this.contacts.removeElement(value);
   }

   public final void set(int index, Object value) {
      this.contacts.setElementAt(value, index);
   }

   /**
    * Throws NoSuchElementException on an empty list. Otherwise returns the cached item for the
    * final contact.
    */
   public final Component last() {
      if(this.contacts.size() == 0) {
         throw new NoSuchElementException("Vector is empty");
      } else {
         return this.getItem((Contact)this.contacts.lastElement());
      }
   }

   public final int size() {
      return this.contacts.size();
   }
}
