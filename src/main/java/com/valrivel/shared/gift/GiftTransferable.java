/*
 * Describes a gift: an id, a display name, preview and animation image names, a frame count, and
 * an attach URI. When no URI has been set, the URI is derived from the id as "gift:" + id and then
 * cached. toDictionary reads the URI through getAttachUri, so "s" is filled even for a freshly
 * built gift, and fromDictionary restores the stored value as is. equals compares the id and the
 * attach URI, while hashCode uses the id alone.
 */
package com.valrivel.shared.gift;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Transferrable;

public class GiftTransferable implements Transferrable {
        public String displayName;
        private String attachUri;
        private String id;
        public String prevImage;
        public String animImage;
        public int frames;

        public GiftTransferable() {}

        /**
         * For id "42" this gives "gift:42". For a null id, Java string concatenation gives
         * "gift:null". Once cached, the value is returned unchanged.
         */
        public final String getAttachUri() {
                if (attachUri == null) {
                        attachUri = "gift:"+id;
                }
                return attachUri;
        }

        public final int hashCode() {
                final int prime = 31;
                int result = 1;
                result = prime * result + ((id == null) ? 0 : id.hashCode());
                return result;
        }

        public final boolean equals(Object obj) {
                if (this == obj)
                        return true;
                if (obj == null)
                        return false;
                if (getClass() != obj.getClass())
                        return false;
                GiftTransferable other = (GiftTransferable) obj;
                if (id == null) {
                        if (other.id != null)
                                return false;
                } else if (!id.equals(other.id))
                        return false;
                // Compares the derived value, so a gift that has not yet called getAttachUri equals
                // an otherwise identical one that has.
                if (!getAttachUri().equals(other.getAttachUri()))
                        return false;
                return true;
        }

        public final Dictionary toDictionary() {
                Dictionary data = DictionaryFactory.create(GiftTransferable.class.getName());
                data.put("a", id);
                // Reading through the getter fills "s" even when no URI was set, and it caches the
                // derived value as a side effect.
                data.put("s", getAttachUri());
                data.put("d", displayName);
                data.put("i", prevImage);
                data.put("n", animImage);
                data.put("f", new Integer(frames));
                return data;
        }

        public final void fromDictionary(Dictionary data) {
                id = (String) data.get("a");
                attachUri = (String) data.get("s");
                displayName = (String) data.get("d");
                prevImage = (String) data.get("i");
                animImage = (String) data.get("n");
                // The value under "f" must be an Integer, or the cast fails. toDictionary always
                // writes one.
                frames = ((Integer) data.get("f")).intValue();
        }

        public final String toString() {
                String toString = "Id=" + id;
                // Reads the field directly, so this shows null until getAttachUri or
                // fromDictionary has set the value, and it does not trigger the derivation.
                toString += ", AttachUri=" + attachUri;
                toString += ", DisplayName=" + displayName;
                toString += ", PrevImage=" + prevImage;
                toString += ", AnimImage=" + animImage;
                toString += ", Frames=" + frames;
                return toString;
        }
}
