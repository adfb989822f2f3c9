/*
 * Carries one dialog item: sender id and name, a context type and id, text, an attachment, a
 * timestamp and a private expiry, and converts it to and from a Dictionary keyed by single
 * letters. All three value-taking constructors go through assignAll, which interns every string
 * except text, and fromDictionary interns the same fields, so both ways of filling an item store
 * strings the same way. equals covers the six strings plus the timestamp, while hashCode uses the
 * six strings alone, and neither looks at the expiry.
 */
package com.valrivel.shared;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Transferrable;
import com.valrivel.messaging.Group;

public class DialogItem implements Transferrable {
        public String fromId;
        public String fromName;
        public String contextType;
        public String contextId;
        public String text;
        public String attachment;
        /**
         * Has no getter. Only the copy constructor and fromDictionary set it to a non-zero value,
         * and the other two constructors set it to 0.
         */
        private long expiresAt;
        public long timestamp;

        public DialogItem() {}

        /**
         * Copies every field, including the private expiry. The strings are shared references
         * rather than copies.
         */
        public DialogItem(DialogItem other) {
                assignAll(other.fromId, other.fromName, other.contextType, other.contextId, other.text, other.attachment, other.timestamp, other.expiresAt);
        }

        public DialogItem(String fromId, String fromName, String contextType, String contextId, String text, String attachment) {
                // Timestamp and expiry both start at 0 with this form.
                assignAll(fromId, fromName, contextType, contextId, text, attachment, 0, 0);
        }

        public DialogItem(String fromId, String fromName, String contextType, String contextId, String text, String attachment, long timestamp) {
                assignAll(fromId, fromName, contextType, contextId, text, attachment, timestamp, 0);
        }

        /**
         * Every constructor path runs through this one method, so all of them intern the same
         * fields. text is stored as given, unlike the other strings.
         */
        private void assignAll(String fromId, String fromName, String contextType, String contextId, String text, String attachment, long timestamp, long expiresAt) {
                this.fromId = internString(fromId);
                this.fromName = internString(fromName);
                this.contextType = internString(contextType);
                this.contextId = internString(contextId);
                this.text = text;
                this.attachment = internString(attachment);
                this.timestamp = timestamp;
                this.expiresAt = expiresAt;
        }

        /**
         * These letters are the stored format. fromDictionary reads the same letters as literals, so a
         * change here must be made there too.
         */
        public final Dictionary toDictionary() {
                final String FROM_ID = "k";
                final String FROM_NAME = "s";
                final String CONTEXT_TYPE = "z";
                final String CONTEXT_ID = "c";
                final String TEXT = "t";
                final String ATTACHMENT = "a";
                final String TIMESTAMP = "m";
                final String EXPIRES_AT = "o";
                Dictionary dict = DictionaryFactory.create(DialogItem.class.getName());
                dict.put(FROM_ID, fromId);
                dict.put(FROM_NAME, fromName);
                dict.put(CONTEXT_TYPE, contextType);
                dict.put(CONTEXT_ID, contextId);
                dict.put(TEXT, text);
                dict.put(ATTACHMENT, attachment);
                // Boxed because the dictionary holds objects. fromDictionary casts this back to Long,
                // so it must stay a Long.
                dict.put(TIMESTAMP, new Long(timestamp));
                dict.put(EXPIRES_AT, new Long(expiresAt));
                return dict;
        }

        public final void fromDictionary(Dictionary data) {
                fromId = internString((String) data.get("k"));
                fromName = internString((String) data.get("s"));
                contextType = internString((String) data.get("z"));
                contextId = internString((String) data.get("c"));
                text = (String) data.get("t");
                attachment = internString((String) data.get("a"));
                // A missing "m" or "o" entry loads as 0, so older or partial dictionaries still
                // read. A present entry must be a Long, or the cast throws ClassCastException.
                Object ts = data.get("m");
                if (ts != null) timestamp = ((Long) ts).longValue();
                else timestamp = 0;
                Object expiresAtObj;
                if ((expiresAtObj = data.get("o")) != null) {
                        this.expiresAt = ((Long) expiresAtObj).longValue();
                } else {
                        this.expiresAt = 0L;
                }
        }

        /**
         * The text and the times are left out. The "id:" prefix appears only when fromId is set,
         * and fromName prints as "null" when it is unset.
         */
        public final String toString() {
                return "DialogItem[from=" + (fromId == null ? "" : fromId + ":") + fromName + "; context="+ contextType+":"+contextId + "; attachment=" + attachment + "]";
        }

        /**
         * Hashes only the six string fields in a fixed order. With all of them null the result is
         * 31^6 = 887503681. equals is stricter because it also checks the timestamp, so equal
         * items always hash alike.
         */
        public final int hashCode() {
                final int PRIME = 31;
                int result = 1;
                result = PRIME * result + ((text == null) ? 0 : text.hashCode());
                result = PRIME * result + ((contextId == null) ? 0 : contextId.hashCode());
                result = PRIME * result + ((fromName == null) ? 0 : fromName.hashCode());
                result = PRIME * result + ((fromId == null) ? 0 : fromId.hashCode());
                result = PRIME * result + ((attachment == null) ? 0 : attachment.hashCode());
                result = PRIME * result + ((contextType == null) ? 0 : contextType.hashCode());
                return result;
        }

        /**
         * Items that differ only in expiresAt still compare equal, because the expiry is not
         * checked here.
         */
        public final boolean equals(Object obj) {
                if (this == obj)
                        return true;
                if (obj == null)
                        return false;
                if (getClass() != obj.getClass())
                        return false;
                final DialogItem other = (DialogItem) obj;
                return
                        timestamp == other.timestamp && Group.equalsSafe(text, other.text)
                        && Group.equalsSafe(contextId, other.contextId) && Group.equalsSafe(contextType, other.contextType)
                        && Group.equalsSafe(fromName, other.fromName) && Group.equalsSafe(fromId, other.fromId)
                        && Group.equalsSafe(attachment, other.attachment);
        }

        /**
         * Interning makes equal strings share one instance. A null input is returned as is, since
         * intern cannot be called on null.
         */
        private static String internString(String s) {
                return s == null ? null : s.intern();
        }
}
