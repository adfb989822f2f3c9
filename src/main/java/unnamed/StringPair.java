package unnamed;

/**
 * StringPair.
 * <p>
 * Container for a pair of key and value. Also contains some static utility functions to work with String.
 */
public final class StringPair {

    /**
     * The key.
     */
    public String key;

    /**
     * The value.
     */
    public String value;

    private StringPair() {}

    /**
     * Splitting string into String array on occurrence of delimiter.
     * <p>
     *
     * @param sSource - String to split.
     * @param sDelim - String to split on.
     * @return String[] - array of split substrings.
     */
    public static String[] split(final String sSource, final String sDelim) {

        if (sDelim.length() == 0) {
            throw new IllegalArgumentException("Delimiter string cannot be empty");
        }

        String rest = sSource;
        String token = null;
        int pos = -1;
        String[] tokens = new String[0];
        do {
            pos = rest.indexOf(sDelim);
            token = rest;
            if (pos >= 0) {
                token = rest.substring(0, pos);
            }
            // The array grows by one per token, copying all previous tokens.
            final String[] temp = new String[tokens.length + 1];
            System.arraycopy(tokens, 0, temp, 0, tokens.length);
            temp[temp.length - 1] = token;
            tokens = temp;
            rest = pos >= 0 ? rest.substring(pos + sDelim.length(), rest.length()) : "";
        } while (rest.length() > 0 && pos >= 0);
        return tokens;
    }

    /**
     * Create a human-readable form of time elapsed from the specified time.
     *
     * @param time - input time in msec.
     * @return - String human readable form of difference between current time and specified time, e.g. "2 hrs".
     */
    public static String timeAgo(final long time) {
        final long ago = System.currentTimeMillis() - time;
        final long min = 1000 * 60;
        final long hour = 60 * min;
        final long day = 24 * hour;
        final long week = 7 * day;

        if (ago < min) { // a minute
            return "<1 min";
        }
        if (ago < hour) { // an hour
            final long time2 = ago / min;
            return new StringBuffer().append("").append(time2).append(" min")
                    .append(time2 > 1 ? "s" : "").toString();
        }
        if (ago < day) { // a day
            final long time2 = ago / hour;
            return new StringBuffer().append("").append(time2).append(" hr")
                    .append(time2 > 1 ? "s" : "").toString();
        }
        if (ago < week) { // a week
            final long time2 = ago / day;
            return new StringBuffer().append("").append(time2).append(" day")
                    .append(time2 > 1 ? "s" : "").toString();
        }
        final long time2 = ago / week;
        return new StringBuffer().append("").append(time2).append(" week").append(time2 > 1 ? "s" : "")
                .toString();

    }

    /**
     * Constructs StringPair instance.
     *
     * @param k key.
     * @param v value.
     */
    public StringPair(final String k, final String v) {
        key = k;
        value = v;
    }
}
