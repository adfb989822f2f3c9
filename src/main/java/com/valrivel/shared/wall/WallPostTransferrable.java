/*
 * Represents one wall post, identified by a numeric id, with poster, community, message,
 * attachment and timestamp. It converts to and from a Dictionary under "i", "p", "c", "m", "a" and
 * "t", with the two longs boxed as Long. Equality and hash depend on the id alone.
 */
package com.valrivel.shared.wall;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Resource;

public class WallPostTransferrable
implements Resource {
  public long id;
  public String poster;
  public String community;
  public String message;
  public String attachment;
  public long timestamp;

  public WallPostTransferrable(long p_id, String p_poster, String p_community, String p_message, String p_attachment, long p_timestamp) {
    id = p_id;
    poster = p_poster;
    community = p_community;
    message = p_message;
    attachment = p_attachment;
    timestamp = p_timestamp;
  }

  public WallPostTransferrable() {
  }

  public final Dictionary toDictionary() {
    // The dictionary is tagged with this class's fully qualified name.
    Dictionary p_dict = DictionaryFactory.create(WallPostTransferrable.class.getName());
    p_dict.put("i", new Long(id));
    p_dict.put("p", poster);
    p_dict.put("c", community);
    p_dict.put("m", message);
    p_dict.put("a", attachment);
    p_dict.put("t", new Long(timestamp));
    return p_dict;
  }

  public final void fromDictionary(Dictionary p_dict) {
    // Unboxing the Long for "i" or "t" throws NullPointerException when the entry is missing.
    id = (Long)p_dict.get("i");
    poster = (String)p_dict.get("p");
    community = (String)p_dict.get("c");
    message = (String)p_dict.get("m");
    attachment = (String)p_dict.get("a");
    timestamp = (Long)p_dict.get("t");
  }

  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof WallPostTransferrable)) {
      return false;
    }
    WallPostTransferrable o = (WallPostTransferrable)other;
    // Two posts with the same id are equal even if their message, poster or other fields differ.
    return id == o.id;
  }

  public final int hashCode() {
    // Folds the 64-bit id into 32 bits by XOR-ing the high word into the low word. For example, id
    // (1L<<32)|1 XORs with 1 to give 1L<<32, and the int cast then yields 0.
    return (int)(id ^ id >>> 32);
  }
}
