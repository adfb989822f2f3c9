/*
 * Represents a group with an id, name, owner and a Vector of ContactId members, plus parallel
 * member names, a permission flag and a member count. Identity is the id alone: equals and
 * hashCode ignore every other field. fromDictionary rebuilds each member from a nested Dictionary.
 * The static equalsSafe helper gives null-tolerant equality and is also used by Contact and
 * ContactId.
 */
package com.valrivel.messaging;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.ForwardItem;
import unnamed.Transferrable;

public class Group implements Transferrable, ForwardItem {
    public String name;
    public Vector members;
    public String[] memberNames;
    public boolean hasPermission;
    public boolean isPublic;
    public String id;
    public String ownerId;
    public String ownerName;
    public int memberCount;

    /**
     * Leaves members null, so toString fails until fromDictionary runs or the name constructor is
     * used.
     */
    public Group() {
    }

    /**
     * Starts with no id and empty members and names, which toString can print.
     */
    public Group(String name) {
        this.id = null;
        this.name = name;
        this.members = new Vector();
        this.memberNames = new String[0];
    }

    public final String getValue() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDisplayName() {
        return getName();
    }

    /**
     * A fixed label, whereas Contact looks up its type by community id.
     */
    public final String getGroupType() {
        return "groups";
    }

    public final boolean equals(Object other) {
        if (!(other instanceof Group)) {
            return false;
        } else if (other == this) {
            return true;
        } else {
            Group group = (Group)other;
            // Two groups with null ids are equal, which matches hashCode returning 0 for both.
            return equalsSafe(this.id, group.id);
        }
    }

    public final int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    public final String toString() {
        return "Group{owner " + this.ownerId + "; id " + this.id + "; '" + this.name + "' (#=" + this.members.size() + ")}";
    }

    /**
     * Checks ownerId, which is filled from "oi" and is absent for the user's own groups.
     */
    public final boolean isOwnGroup() {
        return this.ownerId == null;
    }

    public static boolean equalsSafe(Object first, Object second) {
        // True when both are null or the same object. Otherwise first must be non-null and equal
        // to second, so a null first with a non-null second gives false.
        return first == second || first != null && first.equals(second);
    }

    public final void fromDictionary(Dictionary dictionary) {
        this.id = (String)dictionary.get("i");
        this.name = (String)dictionary.get("n");
        this.ownerId = (String)dictionary.get("oi");
        this.ownerName = (String)dictionary.get("o");
        Vector storedMembers = (Vector)dictionary.get("m");
        // The "m" entry must be present and every element must be a Dictionary; the Vector is
        // sized to the stored count.
        this.members = new Vector(storedMembers.size());
        Enumeration enumeration = storedMembers.elements();

        while(enumeration.hasMoreElements()) {
            ContactId member = new ContactId((Dictionary)enumeration.nextElement());
            this.members.addElement(member);
        }

        // Member names become null when "k" is absent.
        this.memberNames = toStringArray((Object[])dictionary.get("k"));
        // "gp" and "mc" must be present, because unboxing a missing entry throws
        // NullPointerException.
        this.hasPermission = (Boolean)dictionary.get("gp");
        this.memberCount = (Integer)dictionary.get("mc");
    }

    private static String[] toStringArray(Object[] values) {
        String[] strings = null;
        if (values != null) {
            strings = new String[values.length];
            for (int index = 0; index < values.length; ++index) {
                // Throws ClassCastException if any element is not a String.
                strings[index] = (String)values[index];
            }
        }

        return strings;
    }

    public final Dictionary toDictionary() {
        Dictionary dictionary = DictionaryFactory.create(Group.class.getName());
        dictionary.put("i", this.id);
        dictionary.put("n", this.name);
        dictionary.put("oi", this.ownerId);
        dictionary.put("o", this.ownerName);
        dictionary.put("m", this.members);
        dictionary.put("k", this.memberNames);
        // Writes the Boolean constants so that fromDictionary can unbox "gp" back.
        dictionary.put("gp", this.hasPermission ? Boolean.TRUE : Boolean.FALSE);
        dictionary.put("mc", new Integer(this.memberCount));
        return dictionary;
    }
}
