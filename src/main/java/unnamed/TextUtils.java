package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static text helpers for wrapping, truncating and formatting; wrap and truncate results share one
 * cache.
 */
public final class TextUtils
{
  // layout results; emptied once it holds more than 300 entries
  private static Hashtable cache = new Hashtable();

  private TextUtils() {}

  private static void putCache(Object paramObject1, Object paramObject2)
  {
    // The table is cleared as a whole and then the new entry is put, so it never holds more than
    // 301 entries.
    if (cache.size() > 300)
      cache.clear();
    cache.put(paramObject1, paramObject2);
  }

  public static String[] wrapText(String paramString, TextMeasurer paramTextMeasurer, int paramInt)
  {
    return wrapText(paramString, paramTextMeasurer, paramInt, -1);
  }

  /**
   * Returns at most paramInt2 lines, with -1 meaning no limit; null text or a limit of 0 gives an
   * empty array. The cached array itself is returned, so callers must not modify it.
   */
  public static String[] wrapText(String paramString, TextMeasurer paramTextMeasurer, int paramInt1, int paramInt2)
  {
    if ((paramString != null) && (paramInt2 != 0)) {
      TextLayoutKey localTextLayoutKey = new TextLayoutKey(paramString, paramTextMeasurer, paramInt1, paramInt2);
      String[] arrayOfString;
      if ((arrayOfString = (String[])cache.get(localTextLayoutKey)) == null)
      {
        // split into paragraphs at line feeds
        String str1 = paramString;
        Vector localVector1 = new Vector();
        while (true) {
          int m;
          // A trailing line feed gives an empty last paragraph: "a\n" becomes "a" and "".
          if ((m = str1.indexOf("\n")) == -1) {
            localVector1.addElement(str1);
            break;
          }
          localVector1.addElement(str1.substring(0, m));
          if (m >= str1.length()) {
            break;
          }
          str1 = str1.substring(m + 1);
        }

        // A single paragraph that fits is returned as is, without breaking.
        if ((localVector1.size() == 1) && (paramTextMeasurer.stringWidth(paramString) <= paramInt1)) {
          String[] arrayOfString1 = { paramString };
          putCache(localTextLayoutKey, arrayOfString1);
          return arrayOfString1;
        }
        boolean bool = false;
        Vector localVector2 = new Vector();
        Slot localSlot = new Slot();
        for (int n = 0; n < localVector1.size(); n++) {
          String str2 = (String)localVector1.elementAt(n);
          while (true) {
            breakLine(localSlot, str2, paramTextMeasurer, paramInt1);
            int i1 = localSlot.count;
            String str3;
            // After a hyphenated break the next line starts at count. After a separator that
            // character is dropped, so "well-known" broken at its hyphen gives "well" and "known".
            if (localSlot.selected) {
              str3 = str2.substring(0, localSlot.count) + "-";
            } else {
              // skip the separator the line was broken at
              i1++;
              str3 = str2.substring(0, localSlot.count);
            }
            localVector2.addElement(str3);
            if (localSlot.count == str2.length())
              break;
            // When the line limit is reached with text left, in this paragraph or a later one, the
            // last line gets an ellipsis and later paragraphs are dropped.
            if (localVector2.size() == paramInt2) {
              bool = true;
              break;
            }
            str2 = str2.substring(i1);
          }

          if ((localVector2.size() == paramInt2) && (bool || n + 1 < localVector1.size())) {
            localVector2.setElementAt(trimWithEllipsis((String)localVector2.lastElement(), paramInt1, paramTextMeasurer), localVector2.size() - 1);
            break;
          }
        }
        arrayOfString = new String[localVector2.size()];
        localVector2.copyInto(arrayOfString);
        putCache(localTextLayoutKey, arrayOfString);
      }
      return arrayOfString;
    }
    return new String[0];
  }

  /**
   * Sets count to the break position, and selected when a word itself is split and needs a hyphen.
   * Separators are searched backward from the last fitting character.
   */
  private static void breakLine(Slot paramSlot, String paramString, TextMeasurer paramTextMeasurer, int paramInt)
  {
    if (paramTextMeasurer.stringWidth(paramString) <= paramInt) {
      paramSlot.count = paramString.length();
      paramSlot.selected = false;
      return;
    }
    int m = findBreakIndex(paramString, paramInt, paramTextMeasurer);
    int k = -1;
    for (int j = m; j >= 0; j--) {
      char c = paramString.charAt(j);
      if ((c == ' ') || (c == '\t') || (c == '-')) {
        k = j;
        break;
      }
    }

    if (k == -1) {
      // no separator: break inside the word and leave room for a hyphen
      for (String str = paramString.substring(0, m); str.length() > 0; str = paramString.substring(0, str.length() - 1)) {
        if (paramTextMeasurer.stringWidth(str + "-") <= paramInt) {
          m = str.length();
          break;
        }
      }
      // At least one character goes on each line, so the rest of the text always gets shorter.
      paramSlot.count = Math.max(m, 1);
      paramSlot.selected = true;
      return;
    }
    paramSlot.count = k;
    paramSlot.selected = false;
  }

  // leading non-letter characters of the first string are skipped
  public static boolean startsWithIgnoreCase(String paramString1, String paramString2)
  {
    // Only ASCII letters end the skip. A first string without letters never matches, not even an
    // empty prefix; "  #Bob" starts with "bo".
    int j = 0; char c;
    while (j < paramString1.length()) {
      c = paramString1.charAt(j);
      if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))) {
        break;
      }
      j++;
    }

    return (j < paramString1.length()) && (paramString1.regionMatches(true, j, paramString2, 0, paramString2.length()));
  }

  public static String truncate(String paramString, int paramInt, TextMeasurer paramTextMeasurer, boolean paramBoolean)
  {
    // Null is measured as empty but keyed as null.
    String str = paramString == null ? "" : paramString;

    TextLayoutKey localTextLayoutKey = new TextLayoutKey(paramString, paramInt, paramTextMeasurer, paramBoolean);
    Object localObject;
    if ((localObject = cache.get(localTextLayoutKey)) == null) {
      int j = paramInt;
      if (paramTextMeasurer.stringWidth(str) > paramInt) {
        if (paramBoolean) {
          int k;
          if (useUnicodeEllipsis()) {
            k = paramTextMeasurer.charWidth('…');
          } else {
            k = paramTextMeasurer.stringWidth("...");
          }
          // If the ellipsis alone is wider than the width, "" is returned without caching.
          if (k > paramInt) {
            return "";
          }
          j = paramInt - k;
        }
        // findBreakIndex returns an index, so 1 is added to get the length.
        str = str.substring(0, findBreakIndex(str, j, paramTextMeasurer) + 1);
        if (paramBoolean) {
          if (useUnicodeEllipsis()) {
            str = str + '…';
          } else {
            str = str + "...";
          }
        }
      }
      putCache(localTextLayoutKey, str);
    } else {
      str = (String)localObject;
    }
    return str;
  }

  // binary search for the last index whose prefix still fits into the width
  private static int findBreakIndex(String paramString, int paramInt, TextMeasurer paramTextMeasurer) {
    // Returns an index, not a length, clamped to 0, so the first character is kept even if it does
    // not fit.
    int i = 0;
    int j = paramString.length() - 1;
    int k = 0;
    while (i <= j) {
      k = (i + j) / 2;
      int m = paramTextMeasurer.substringWidth(paramString, k + 1);
      if (m < paramInt) {
        i = k + 1;
        continue;
      }
      if (paramInt >= m)
        return k;
      j = k - 1;
    }

    if (paramTextMeasurer.substringWidth(paramString, k + 1) > paramInt) k--;
    return Math.max(k, 0);
  }

  public static String fitSuffix(String paramString1, String paramString2, int paramInt, TextMeasurer paramTextMeasurer, boolean paramBoolean)
  {
    // The suffix is kept whole and only the first string is shortened, without an ellipsis; if the
    // suffix fills the width, "" is returned. If the suffix text already occurs in the shortened
    // first string, the result ends at that first occurrence.
    int i = paramInt - paramTextMeasurer.stringWidth(paramString2);
    String str = "";
    if (i > 0) {
      str = truncate(paramString1, i, paramTextMeasurer, false) + paramString2;
    }
    int j;
    if ((j = str.indexOf(paramString2)) == -1)
      return str;
    return str.substring(0, j + paramString2.length());
  }

  private static String trimWithEllipsis(String paramString, int paramInt, TextMeasurer paramTextMeasurer)
  {
    int i;
    if (useUnicodeEllipsis()) {
      i = paramTextMeasurer.charWidth('…');
    }
    else {
      i = paramTextMeasurer.stringWidth("...");
    }
    // Characters are removed from the end until the text plus the ellipsis fits, or none is left.
    while (paramString.length() > 0 && paramTextMeasurer.stringWidth(paramString) + i > paramInt) {
      paramString = paramString.substring(0, paramString.length() - 1);
    }
    if (useUnicodeEllipsis())
      return paramString + '…';
    return paramString + "...";
  }

  public static String formatTime(int paramInt)
  {
    // Converts seconds to m:ss or h:mm:ss, with hours unpadded: 125 gives "02:05" and 3725 gives
    // "1:02:05".
    int i = paramInt / 3600;
    int j = paramInt - 3600 * i;
    int k = j / 60;
    int m = j % 60;
    String str1;
    if (k == 0)
      str1 = "00";
    else if (k < 10)
      str1 = "0" + k;
    else {
      str1 = "" + k;
    }
    String str2;
    if (m == 0)
      str2 = "00";
    else if (m < 10)
      str2 = "0" + m;
    else {
      str2 = "" + m;
    }
    if (paramInt < 3600) {
      return str1 + ":" + str2;
    }
    String str3 = "" + i;
    return str3 + ":" + str1 + ":" + str2;
  }

  // one line for a single-line label: null gives "", line breaks and tabs become spaces
  public static String normalize(String paramString) {
    if (paramString == null) return "";
    return paramString.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ').trim();
  }

  public static String getEllipsis() {
    if (useUnicodeEllipsis())
      return "…";
    return "...";
  }

  private static boolean useUnicodeEllipsis() {
    // The setting is read on every call, not cached here.
    return App.getInstance().getStyles().getInt(0, 28) > 0;
  }

  // replaces %0..%9 in the first element with the elements that follow it
  public static String format(Object[] paramArrayOfObject)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    if (paramArrayOfObject.length == 0) {
      return "";
    }

    String str = (String)paramArrayOfObject[0];

    int j = str.indexOf('%');
    if (j < 0) localStringBuffer.append(str); else {
      int k = str.length() - 1;
      int i = 0;
      for (; (j >= 0) && (j < k); j = str.indexOf('%', i)) {
        localStringBuffer.append(str.substring(i, j));
        // A digit d after '%' takes element d+1, so {"%0 of %1", "3", "5"} gives "3 of 5". A '%'
        // without a matching element stays literal.
        int m = str.charAt(j + 1) - '0' + 1;
        if ((m > 0) && (m < paramArrayOfObject.length)) {
          localStringBuffer.append(paramArrayOfObject[m]);
          i = j + 2;
        } else {
          localStringBuffer.append(str.charAt(j));
          i = j + 1;
        }
      }
      if (i <= k) localStringBuffer.append(str.substring(i));
    }
    return localStringBuffer.toString();
  }

  public static boolean equalsSafe(Object paramObject1, Object paramObject2)
  {
    // True when both are null.
    return (paramObject1 == paramObject2) || ((paramObject1 != null) && (paramObject1.equals(paramObject2)));
  }
}
