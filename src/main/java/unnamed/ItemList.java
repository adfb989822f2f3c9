/*
 * A ComponentList backed by a public Vector. Each method delegates to the matching Vector call,
 * and get and last cast the element to Component.
 */
package unnamed;

import java.util.Vector;

public final class ItemList implements ComponentList {
 public Vector items;
 
 public ItemList() {
  items = new Vector();
 }
 
 public ItemList(int size) {
  // The size is only the initial capacity; the list starts empty.
  items = new Vector(size);
 }
 
 public final int size() {
  return items.size();
 }
 
 /**
  * Casts to Component; getAt returns elements of any type.
  */
 public final Component get(int i) {
  // Throws ClassCastException when the element is not a Component.
  return (Component)items.elementAt(i);
 }
 
 public final Object getAt(int i) {
  return items.elementAt(i);
 }

 public final void add(Object i) {
  items.addElement(i);
 }
 
 public final int indexOf(Object _item) {
  return items.indexOf(_item);
 }
 
 public final void removeAt(int i) {
  items.removeElementAt(i);
 }
 
 public final Component last() {
  // Throws NoSuchElementException on an empty list.
  return (Component)items.lastElement();
 }
 
 public final void set(int i, Object item) {
  // Vector.setElementAt takes the element first and the index second, so the arguments are swapped
  // here.
  items.setElementAt(item, i);
 }

 public final void insert(int i, Object item) {
  items.insertElementAt(item, i);
 }

 public final boolean remove(Object i) {
  return items.removeElement(i);
 }

 public final void clear() {
  items.removeAllElements();
 }
}
