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

  private static void putCache(Object key, Object value)
  {
    // The table is cleared as a whole and then the new entry is put, so it never holds more than
    // 301 entries.
    if (cache.size() > 300)
      cache.clear();
    cache.put(key, value);
  }

  public static String[] wrapText(String text, TextMeasurer measurer, int width)
  {
    return wrapText(text, measurer, width, -1);
  }

  /**
   * Returns at most maxLines lines, with -1 meaning no limit; null text or a limit of 0 gives an
   * empty array. The cached array itself is returned, so callers must not modify it.
   */
  public static String[] wrapText(String text, TextMeasurer measurer, int width, int maxLines)
  {
    if ((text != null) && (maxLines != 0)) {
      TextLayoutKey key = new TextLayoutKey(text, measurer, width, maxLines);
      String[] lines;
      if ((lines = (String[])cache.get(key)) == null)
      {
        // split into paragraphs at line feeds
        String rest = text;
        Vector paragraphs = new Vector();
        while (true) {
          int newline;
          // A trailing line feed gives an empty last paragraph: "a\n" becomes "a" and "".
          if ((newline = rest.indexOf("\n")) == -1) {
            paragraphs.addElement(rest);
            break;
          }
          paragraphs.addElement(rest.substring(0, newline));
          if (newline >= rest.length()) {
            break;
          }
          rest = rest.substring(newline + 1);
        }

        // A single paragraph that fits is returned as is, without breaking.
        if ((paragraphs.size() == 1) && (measurer.stringWidth(text) <= width)) {
          String[] single = { text };
          putCache(key, single);
          return single;
        }
        boolean cut = false;
        Vector lineList = new Vector();
        LineBreak lineBreak = new LineBreak();
        for (int n = 0; n < paragraphs.size(); n++) {
          String paragraph = (String)paragraphs.elementAt(n);
          while (true) {
            breakLine(lineBreak, paragraph, measurer, width);
            int next = lineBreak.count;
            String line;
            // After a hyphenated break the next line starts at count. After a separator that
            // character is dropped, so "well-known" broken at its hyphen gives "well" and "known".
            if (lineBreak.hyphenated) {
              line = paragraph.substring(0, lineBreak.count) + "-";
            } else {
              // skip the separator the line was broken at
              next++;
              line = paragraph.substring(0, lineBreak.count);
            }
            lineList.addElement(line);
            if (lineBreak.count == paragraph.length())
              break;
            // When the line limit is reached with text left, in this paragraph or a later one, the
            // last line gets an ellipsis and later paragraphs are dropped.
            if (lineList.size() == maxLines) {
              cut = true;
              break;
            }
            paragraph = paragraph.substring(next);
          }

          if ((lineList.size() == maxLines) && (cut || n + 1 < paragraphs.size())) {
            lineList.setElementAt(trimWithEllipsis((String)lineList.lastElement(), width, measurer), lineList.size() - 1);
            break;
          }
        }
        lines = new String[lineList.size()];
        lineList.copyInto(lines);
        putCache(key, lines);
      }
      return lines;
    }
    return new String[0];
  }

  /**
   * Sets count to the break position, and hyphenated when a word itself is split and needs a hyphen.
   * Separators are searched backward from the last fitting character.
   */
  private static void breakLine(LineBreak lineBreak, String text, TextMeasurer measurer, int width)
  {
    if (measurer.stringWidth(text) <= width) {
      lineBreak.count = text.length();
      lineBreak.hyphenated = false;
      return;
    }
    int fit = findBreakIndex(text, width, measurer);
    int separator = -1;
    for (int j = fit; j >= 0; j--) {
      char c = text.charAt(j);
      if ((c == ' ') || (c == '\t') || (c == '-')) {
        separator = j;
        break;
      }
    }

    if (separator == -1) {
      // no separator: break inside the word and leave room for a hyphen
      for (String prefix = text.substring(0, fit); prefix.length() > 0; prefix = text.substring(0, prefix.length() - 1)) {
        if (measurer.stringWidth(prefix + "-") <= width) {
          fit = prefix.length();
          break;
        }
      }
      // At least one character goes on each line, so the rest of the text always gets shorter.
      lineBreak.count = Math.max(fit, 1);
      lineBreak.hyphenated = true;
      return;
    }
    lineBreak.count = separator;
    lineBreak.hyphenated = false;
  }

  // leading non-letter characters of the first string are skipped
  public static boolean startsWithIgnoreCase(String text, String prefix)
  {
    // Only ASCII letters end the skip. A first string without letters never matches, not even an
    // empty prefix; "  #Bob" starts with "bo".
    int start = 0; char c;
    while (start < text.length()) {
      c = text.charAt(start);
      if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))) {
        break;
      }
      start++;
    }

    return (start < text.length()) && (text.regionMatches(true, start, prefix, 0, prefix.length()));
  }

  public static String truncate(String text, int width, TextMeasurer measurer, boolean ellipsis)
  {
    // Null is measured as empty but keyed as null.
    String result = text == null ? "" : text;

    TextLayoutKey key = new TextLayoutKey(text, width, measurer, ellipsis);
    Object cached;
    if ((cached = cache.get(key)) == null) {
      int available = width;
      if (measurer.stringWidth(result) > width) {
        if (ellipsis) {
          int ellipsisWidth;
          if (useUnicodeEllipsis()) {
            ellipsisWidth = measurer.charWidth('…');
          } else {
            ellipsisWidth = measurer.stringWidth("...");
          }
          // If the ellipsis alone is wider than the width, "" is returned without caching.
          if (ellipsisWidth > width) {
            return "";
          }
          available = width - ellipsisWidth;
        }
        // findBreakIndex returns an index, so 1 is added to get the length.
        result = result.substring(0, findBreakIndex(result, available, measurer) + 1);
        if (ellipsis) {
          if (useUnicodeEllipsis()) {
            result = result + '…';
          } else {
            result = result + "...";
          }
        }
      }
      putCache(key, result);
    } else {
      result = (String)cached;
    }
    return result;
  }

  // binary search for the last index whose prefix still fits into the width
  private static int findBreakIndex(String text, int width, TextMeasurer measurer) {
    // Returns an index, not a length, clamped to 0, so the first character is kept even if it does
    // not fit.
    int low = 0;
    int high = text.length() - 1;
    int mid = 0;
    while (low <= high) {
      mid = (low + high) / 2;
      int midWidth = measurer.substringWidth(text, mid + 1);
      if (midWidth < width) {
        low = mid + 1;
        continue;
      }
      if (width >= midWidth)
        return mid;
      high = mid - 1;
    }

    if (measurer.substringWidth(text, mid + 1) > width) mid--;
    return Math.max(mid, 0);
  }

  public static String fitSuffix(String text, String suffix, int width, TextMeasurer measurer, boolean ellipsis)
  {
    // The suffix is kept whole and only the first string is shortened, without an ellipsis; if the
    // suffix fills the width, "" is returned. If the suffix text already occurs in the shortened
    // first string, the result ends at that first occurrence.
    int available = width - measurer.stringWidth(suffix);
    String result = "";
    if (available > 0) {
      result = truncate(text, available, measurer, false) + suffix;
    }
    int index;
    if ((index = result.indexOf(suffix)) == -1)
      return result;
    return result.substring(0, index + suffix.length());
  }

  private static String trimWithEllipsis(String text, int width, TextMeasurer measurer)
  {
    int ellipsisWidth;
    if (useUnicodeEllipsis()) {
      ellipsisWidth = measurer.charWidth('…');
    }
    else {
      ellipsisWidth = measurer.stringWidth("...");
    }
    // Characters are removed from the end until the text plus the ellipsis fits, or none is left.
    while (text.length() > 0 && measurer.stringWidth(text) + ellipsisWidth > width) {
      text = text.substring(0, text.length() - 1);
    }
    if (useUnicodeEllipsis())
      return text + '…';
    return text + "...";
  }

  public static String formatTime(int seconds)
  {
    // Converts seconds to m:ss or h:mm:ss, with hours unpadded: 125 gives "02:05" and 3725 gives
    // "1:02:05".
    int hours = seconds / 3600;
    int rest = seconds - 3600 * hours;
    int minutes = rest / 60;
    int secs = rest % 60;
    String mm;
    if (minutes == 0)
      mm = "00";
    else if (minutes < 10)
      mm = "0" + minutes;
    else {
      mm = "" + minutes;
    }
    String ss;
    if (secs == 0)
      ss = "00";
    else if (secs < 10)
      ss = "0" + secs;
    else {
      ss = "" + secs;
    }
    if (seconds < 3600) {
      return mm + ":" + ss;
    }
    String hh = "" + hours;
    return hh + ":" + mm + ":" + ss;
  }

  // one line for a single-line label: null gives "", line breaks and tabs become spaces
  public static String normalize(String text) {
    if (text == null) return "";
    return text.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ').trim();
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
  public static String format(Object[] args)
  {
    StringBuffer buffer = new StringBuffer();
    if (args.length == 0) {
      return "";
    }

    String pattern = (String)args[0];

    int percent = pattern.indexOf('%');
    if (percent < 0) buffer.append(pattern); else {
      int last = pattern.length() - 1;
      int start = 0;
      for (; (percent >= 0) && (percent < last); percent = pattern.indexOf('%', start)) {
        buffer.append(pattern.substring(start, percent));
        // A digit d after '%' takes element d+1, so {"%0 of %1", "3", "5"} gives "3 of 5". A '%'
        // without a matching element stays literal.
        int index = pattern.charAt(percent + 1) - '0' + 1;
        if ((index > 0) && (index < args.length)) {
          buffer.append(args[index]);
          start = percent + 2;
        } else {
          buffer.append(pattern.charAt(percent));
          start = percent + 1;
        }
      }
      if (start <= last) buffer.append(pattern.substring(start));
    }
    return buffer.toString();
  }

  public static boolean equalsSafe(Object a, Object b)
  {
    // True when both are null.
    return (a == b) || ((a != null) && (a.equals(b)));
  }
}
