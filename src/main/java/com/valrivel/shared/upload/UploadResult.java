/*
 * Carries a success flag and a message through a Dictionary. toDictionary writes the flag as a
 * Boolean under "s", the message under "m" and a null entry under "d". fromDictionary reads back
 * only "s" and "m".
 */
package com.valrivel.shared.upload;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Resource;

public class UploadResult
implements Resource {
  private boolean success;
  private String message;

  public UploadResult() {
  }

  public final void fromDictionary(Dictionary p_dict) {
    // The Boolean is unboxed here, so a dictionary without an "s" entry throws
    // NullPointerException.
    success = (Boolean)p_dict.get("s");
    message = (String)p_dict.get("m");
  }

  public final Dictionary toDictionary() {
    Dictionary p_dict = DictionaryFactory.create();
    p_dict.put("s", success ? Boolean.TRUE : Boolean.FALSE);
    p_dict.put("m", message);
    p_dict.put("d", null);
    return p_dict;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("UploadResult{");
    if (success) {
      sb.append("ok; ").append((Object)null);
    } else {
      // Only a failure shows the message, for example "UploadResult{failed; timeout}".
      sb.append("failed; ").append(message);
    }
    sb.append("}");
    return sb.toString();
  }
}
