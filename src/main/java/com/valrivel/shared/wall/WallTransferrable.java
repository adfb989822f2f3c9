/*
 * Represents a wall, identified by owner and wall id, with a title and a Vector of
 * WallPostTransferrable posts. toDictionary writes the posts as a typed array taken from getPosts.
 * fromDictionary and copyFrom replace the vector's contents rather than the vector itself.
 * Identity, the hash and getValue all combine owner and wallId, and both must be non-null for
 * equals and hashCode to work.
 */
package com.valrivel.shared.wall;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.ForwardItem;
import unnamed.Resource;

public class WallTransferrable
implements Resource,
ForwardItem {
  public String wallId;
  public String owner;
  public String title;
  /**
   * Created once per instance and never reassigned, so callers holding this Vector keep seeing
   * later changes to it.
   */
  public Vector posts = new Vector();

  public final String getDisplayName() {
    return this.wallId;
  }

  public final Dictionary toDictionary() {
    // Tagged with the class name, like the post type.
    Dictionary p_dict = DictionaryFactory.create(WallTransferrable.class.getName());
    p_dict.put("w", this.wallId);
    p_dict.put("o", this.owner);
    p_dict.put("t", this.title);
    p_dict.put("p", this.getPosts());
    return p_dict;
  }

  public final void fromDictionary(Dictionary p_dict) {
    this.wallId = (String)p_dict.get("w");
    this.owner = (String)p_dict.get("o");
    this.title = (String)p_dict.get("t");
    // The "p" entry must be a non-null Object[]; a null entry throws NullPointerException at the
    // length read below.
    Object[] p_entries = (Object[])p_dict.get("p");
    // Clearing first makes the dictionary's posts replace the current list instead of being
    // appended to it.
    this.posts.removeAllElements();
    for (int i = 0; i < p_entries.length; ++i) {
      this.posts.addElement(p_entries[i]);
    }
  }

  public final void copyFrom(WallTransferrable p_wall, boolean p_posts) {
    this.wallId = p_wall.wallId;
    this.owner = p_wall.owner;
    this.title = p_wall.title;
    // When p_posts is false the current posts are kept. When it is true the elements are copied,
    // so the two walls share post objects but not the Vector.
    if (p_posts) {
      this.posts.removeAllElements();
      Enumeration e = p_wall.posts.elements();
      while (e.hasMoreElements()) {
        this.posts.addElement(e.nextElement());
      }
    }
  }

  public final WallPostTransferrable[] getPosts() {
    WallPostTransferrable[] rez = new WallPostTransferrable[this.posts.size()];
    // Vector.copyInto throws ArrayStoreException if any element is not a WallPostTransferrable.
    this.posts.copyInto(rez);
    return rez;
  }

  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (other == null || !(other instanceof WallTransferrable)) {
      return false;
    }
    WallTransferrable wall = (WallTransferrable)other;
    // A null owner or wallId on this object throws NullPointerException here.
    return this.owner.equals(wall.owner) && this.wallId.equals(wall.wallId);
  }

  public final int hashCode() {
    // The constant 629 is 17 times 37. For example, an owner hash of 1 and a wallId hash of 2 give
    // (629 + 1) * 37 + 2 = 23312.
    return (629 + this.owner.hashCode()) * 37 + this.wallId.hashCode();
  }

  public final String getValue() {
    // For example, owner "o" and wallId "w" give "o:w".
    return new StringBuffer().append(this.owner).append(":").append(this.wallId).toString();
  }

  public final String getGroupType() {
    return "wall";
  }
}
