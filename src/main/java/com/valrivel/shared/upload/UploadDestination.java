/*
 * Holds a name and a value of any type, and converts both to and from a Dictionary under the keys
 * "s" and "i", so fromDictionary reads back what toDictionary wrote. Equality compares both fields
 * through Group.equalsSafe. The hash uses only the value, which stays consistent with equals
 * because equal destinations have equal values.
 */
package com.valrivel.shared.upload;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Resource;
import com.valrivel.messaging.Group;

public class UploadDestination
implements Resource {
  public String name;
  public Object value;

  public UploadDestination() {
  }

  public UploadDestination(String p_name, Object p_value) {
    name = p_name;
    value = p_value;
  }

  /**
   * Reads the same keys toDictionary writes: "s" must hold a String or null, "i" any object.
   */
  public final void fromDictionary(Dictionary p_dict) {
    name = (String)p_dict.get("s");
    value = p_dict.get("i");
  }

  public final Dictionary toDictionary() {
    Dictionary p_dict = DictionaryFactory.create();
    p_dict.put("s", name);
    p_dict.put("i", value);
    return p_dict;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    // Formats as name, colon, value; for example, name "a" with value 5 gives
    // "UploadDestination{a:5}".
    sb.append("UploadDestination{").append(name)
        .append(':').append(value).append("}");
    return sb.toString();
  }

  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof UploadDestination)) {
      return false;
    }
    UploadDestination o = (UploadDestination)other;
    return Group.equalsSafe(name, o.name) && Group.equalsSafe(value, o.value);
  }

  public final int hashCode() {
    // A destination with a null value hashes to 0 whatever its name.
    if (value == null) {
      return 0;
    }
    return value.hashCode();
  }
}
