/*
 * Holds one feed entry, with title, body, source, modification time, group, icon, permalink, a
 * private extra field and a key, stored in a Dictionary under the keys "t", "b", "c", "lt", "g",
 * "i", "p", "e" and "k". The Dictionary constructor simply calls fromDictionary, so an entry can
 * be rebuilt in one step, and the two methods must keep the same keys. equals and hashCode cover
 * body, source, group, icon, lastModified, title and extra, but not permalink or key.
 */
package com.valrivel.shared.feed;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Transferrable;
import com.valrivel.messaging.Group;

public class FeedEntry implements Transferrable {
        public String title;
        public String body;
        public String source;
        /**
         * Kept as a boxed Long so it can go into and come out of the dictionary without conversion
         * and can be null. fromDictionary casts "lt" straight to Long.
         */
        public Long lastModified;
        /**
         * This is only a default. fromDictionary overwrites it with whatever "g" holds, even when that
         * is nothing.
         */
        public String group = "";
        public String icon;
        public String permalink;
        /**
         * Private with no accessor. It gets a value only from the "e" entry, yet it still counts
         * toward equality and the hash.
         */
        private String extra;
        public String key;

        /**
         * Builds an entry directly from a dictionary in the format toDictionary writes.
         */
        public FeedEntry(Dictionary data) {
                // Every field, including group, takes the value read from the dictionary, so this
                // form does not keep the "" default.
                fromDictionary(data);
        }

        public FeedEntry() {}

        public final void fromDictionary(Dictionary data) {
                title = (String) data.get("t");
                body = (String) data.get("b");
                source = (String) data.get("c");
                lastModified = (Long) data.get("lt");
                group = (String) data.get("g");
                icon = (String) data.get("i");
                permalink = (String) data.get("p");
                extra = (String) data.get("e");
                key = (String) data.get("k");
        }

        public final Dictionary toDictionary() {
                Dictionary dict = DictionaryFactory.create(FeedEntry.class.getName());
                dict.put("t", title);
                dict.put("b", body);
                dict.put("c", source);
                dict.put("lt", lastModified);
                dict.put("g", group);
                dict.put("i", icon);
                dict.put("p", permalink);
                dict.put("e", extra);
                dict.put("k", key);
                return dict;
        }

        public final String toString() {
                String excerpt = "";
                if (body != null) {
                        // A 45-character body shows its first 30 characters plus "...", 33 in all.
                        // A body of exactly 30 characters is shown whole, and a null body shows as
                        // empty.
                        excerpt = body.length() > 30 ? body.substring(0, 30) + "..." : body;
                }
                return "FeedEntry[" + title + ":" + excerpt + ":" + this.source+"]";
        }

        /**
         * key and permalink are left out, so entries that differ only in those fields hash alike
         * and compare equal.
         */
        public final int hashCode() {
                final int PRIME = 31;
                int result = 1;
                result = PRIME * result + ((body == null) ? 0 : body.hashCode());
                result = PRIME * result + ((source == null) ? 0 : source.hashCode());
                result = PRIME * result + ((group == null) ? 0 : group.hashCode());
                result = PRIME * result + ((icon == null) ? 0 : icon.hashCode());
                result = PRIME * result + ((lastModified == null) ? 0 : lastModified.hashCode());
                result = PRIME * result + ((title == null) ? 0 : title.hashCode());
                result = PRIME * result + ((extra == null) ? 0 : extra.hashCode());
                return result;
        }

        public final boolean equals(Object obj) {
                if (this == obj)
                        return true;
                if (obj == null)
                        return false;
                if (getClass() != obj.getClass())
                        return false;
                final FeedEntry other = (FeedEntry) obj;
                return Group.equalsSafe(body, other.body) && Group.equalsSafe(source, other.source)
                        && Group.equalsSafe(group, other.group) && Group.equalsSafe(icon, other.icon)
                        && Group.equalsSafe(lastModified, other.lastModified) && Group.equalsSafe(title, other.title)
                        && Group.equalsSafe(extra, other.extra);
        }
}
