/*
 * Describes a community: its name, numeric id, display name, image id, a username signup hint and
 * an array of integer feature codes. There are no setters and no value constructor, so fields get
 * values only through fromDictionary. Until it runs, features stays null, and hasFeature and
 * toString then throw NullPointerException. equals and hashCode both rely only on id, name and
 * imageId, so they agree with each other.
 */
package com.valrivel.shared.communities;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Transferrable;

public class CommunityDescriptor implements Transferrable {
        private String name;
        private int id;
        private int[] features;
        private String displayName;
        private String imageId;
        private String usernameSignupHint;

        public final String getName() {
                return name;
        }

        public final int getId() {
                return id;
        }

        public final String getDisplayName() {
                return displayName;
        }

        public final String getImageId() {
                return imageId;
        }

        public final String getUsernameSignupHint() {
                return usernameSignupHint;
        }

        /**
         * Scans the feature codes in a straight line. An empty array gives false.
         */
        public final boolean hasFeature(int feature) {
                for (int i = 0; i < features.length; i++) {
                        if (features[i] == feature) {
                                return true;
                        }
                }
                return false;
        }

        public final Dictionary toDictionary() {
                Dictionary ctx = DictionaryFactory.create(CommunityDescriptor.class.getName());
                ctx.put("n", name);
                // The id is boxed because the dictionary holds objects. fromDictionary casts it
                // back to Integer, so it must stay an Integer.
                ctx.put("i", new Integer(id));
                ctx.put("s", displayName);
                ctx.put("p", imageId);
                // The feature array is put in as is, and fromDictionary casts it back to int[].
                ctx.put("f", features);
                ctx.put("h", usernameSignupHint);
                return ctx;
        }

        public final void fromDictionary(Dictionary data) {
                name = (String) data.get("n");
                id = ((Integer) data.get("i")).intValue();
                displayName = (String) data.get("s");
                imageId = (String) data.get("p");
                // Any value stored under "f" must be an int[], or the cast throws
                // ClassCastException.
                features = (int[]) data.get("f");
                usernameSignupHint = (String) data.get("h");
        }

        /**
         * Example with id 7 and a null name and imageId: 31*1+7 = 38, then 38*31 = 1178, then
         * 1178*31 = 36518. displayName, the hint and the features do not affect the hash.
         */
        public final int hashCode() {
                final int prime = 31;
                int result = 1;
                result = prime * result + id;
                result = prime * result + ((name == null) ? 0 : name.hashCode());
                result = prime * result + ((imageId == null) ? 0 : imageId.hashCode());
                return result;
        }

        public final boolean equals(Object o) {
                if (this == o)
                        return true;
                if (o == null)
                        return false;
                if (getClass() != o.getClass())
                        return false;
                final CommunityDescriptor other = (CommunityDescriptor) o;
                if (this.id != other.id)
                        return false;
                if (this.imageId == null ? other.imageId != null : !this.imageId.equals(other.imageId))
                        return false;
                if (this.name == null) {
                        if (other.name != null)
                                return false;
                } else if (!this.name.equals(other.name))
                        return false;
                return true;
        }

        public final String toString() {
                // Each code is followed by a comma, so the codes {1, 2} print as "[1,2,]".
                StringBuffer featureList = new StringBuffer("[");
                for (int i = 0; i < features.length; i++) {
                        featureList.append(features[i] + ",");
                }
                featureList.append("]");
                return "CommunityDescriptor[Name: '" + name + "'; Display Name: '" + displayName + "'; ID: " +
                                id + "; Image ID: " + imageId + "; Features: " + featureList + "; Username Signup Hint: '" + usernameSignupHint + "']";
        }
}
