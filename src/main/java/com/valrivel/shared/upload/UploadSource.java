/*
 * Describes an upload by title, description, content type and an optional tag array, and converts
 * them to and from a Dictionary under "t", "d", "c" and "g". fromDictionary rebuilds the tags as a
 * String[] from whatever Object[] the dictionary holds. equals compares all four fields, with tags
 * compared element by element. hashCode uses only the title, which stays consistent with equals
 * because equal sources have equal titles.
 */
package com.valrivel.shared.upload;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Resource;
import com.valrivel.messaging.Group;

public class UploadSource
implements Resource {
  private String title;
  private String description;
  private String contentType;
  private String[] tags;

  public UploadSource() {
  }

  public UploadSource(String p_title, String p_descr, String p_type) {
    title = p_title;
    description = p_descr;
    contentType = p_type;
    // Tags start null and toDictionary then writes null under "g".
    tags = null;
  }

  public final void fromDictionary(Dictionary p_dict) {
    title = (String)p_dict.get("t");
    description = (String)p_dict.get("d");
    contentType = (String)p_dict.get("c");
    // The dictionary value is read as a plain Object[]; each element is cast to String on copy, so
    // a non-String element throws ClassCastException.
    Object[] p_tags = (Object[])p_dict.get("g");
    // A missing or null "g" entry leaves tags null rather than an empty array.
    if (p_tags == null) {
      tags = null;
    } else {
      tags = new String[p_tags.length];
      for (int i = 0; i < p_tags.length; ++i) {
        tags[i] = (String)p_tags[i];
      }
    }
  }

  public final Dictionary toDictionary() {
    Dictionary p_dict = DictionaryFactory.create();
    p_dict.put("t", title);
    p_dict.put("d", description);
    p_dict.put("c", contentType);
    p_dict.put("g", tags);
    return p_dict;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("UploadSource{title=").append(title)
            .append("; content-type=").append(contentType).append("}");
    return sb.toString();
  }

  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof UploadSource)) {
      return false;
    }
    UploadSource o = (UploadSource)other;
    // Tags are equal when both fields are the same reference, including both null; otherwise both
    // must be non-null with the same runtime class and length, and equal elements. For example,
    // {"a","b"} matches {"a","b"}, but {"a"} does not match {"a","b"}.
    return Group.equalsSafe(title, o.title) && Group.equalsSafe(description, o.description) && Group.equalsSafe(contentType, o.contentType) && (tags == o.tags || tags != null && o.tags != null && (tags.getClass().isArray() ? tags.getClass() == o.tags.getClass() && tags.length == o.tags.length && elementsEqual(tags, o.tags) : Group.equalsSafe(tags, o.tags)));
  }

  // Compares two arrays of equal length element by element.
  private static boolean elementsEqual(Object[] first, Object[] second) {
    // Walks only the length of first, so callers must first check that both arrays have the same
    // length, as equals does.
    for (int i = 0; i < first.length; ++i) {
      if (!Group.equalsSafe(first[i], second[i])) {
        return false;
      }
    }
    return true;
  }

  public final int hashCode() {
    // A source with a null title hashes to 0.
    if (title == null) {
      return 0;
    }
    return title.hashCode();
  }
}
