/*
 * Represents a messaging contact identified by community id and user id, with an optional name,
 * description and image, plus a lazily created string-to-string data map. Most state lives in one
 * int of bit flags: single-bit flags are tested with hasFlag, and the community id and kind fields
 * are read and written through getFlagBits and setFlagBits. A static table shared by all contacts
 * maps community ids to names for getGroupType and toString. toDictionary and fromDictionary
 * convert the contact to and from a Dictionary under short keys and must stay in step.
 */
package com.valrivel.messaging;

import java.util.Hashtable;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.ForwardItem;
import unnamed.Transferrable;

public class Contact implements Transferrable, ForwardItem {
    /**
     * Null until the first registerCommunityName call; keyed by boxed community id.
     */
    private static Hashtable communityNames = null;
    private String name;
    private String userId;
    private String description;
    private String image;
    private Dictionary data;
    // The community id is kept in bits 4-7 and kind in bits 8-10; the low bits are single flags.
    private int flags;

    public Contact(String name, String userId, int communityId) {
        // 249 sets bits 0 and 3 and bits 4-7, so a new contact reports isFriend and isValid true,
        // community id 15 and kind 0.
        this.flags = 249;
        this.name = name;
        this.userId = userId;
        // The community id has four bits, so anything outside 0-13 is stored as 15.
        if (communityId >= 0 && communityId < 14) {
            this.setFlagBits(communityId, 240, 4);
        } else {
            this.setFlagBits(15, 240, 4);
        }

        // Kind 4 lies outside the 1-3 range that hasValidKind accepts.
        this.setKind((byte)4);
    }

    public Contact() {
        this.flags = 249;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDisplayName() {
        return getName();
    }

    public final String getValue() {
        return this.userId;
    }

    public final String getAlias() {
        return this.userId;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final int getCommunityId() {
        return this.getFlagBits(240, 4);
    }

    public final byte getKind() {
        return (byte)this.getFlagBits(1792, 8);
    }

    /**
     * Only the low three bits of kind fit the field: setKind(9) stores 9 << 8 & 1792 = 256, which
     * getKind reads back as 1.
     */
    public final void setKind(byte kind) {
        this.setFlagBits(kind, 1792, 8);
    }

    /**
     * Same test as equals: community id plus user id, ignoring name, kind and data.
     */
    public final boolean isSameAs(Contact contact) {
        return this.getCommunityId() == contact.getCommunityId() && Group.equalsSafe(this.userId, contact.userId);
    }

    public final void putData(String key, String value) {
        // The map is created on first use, so a contact without data keeps it null and dataSize
        // reports 0.
        if (this.data == null) {
            this.data = DictionaryFactory.create();
        }

        this.data.put(key, value);
    }

    public final int dataSize() {
        return this.data == null ? 0 : this.data.size();
    }

    /**
     * Returns null, not an empty array, when no data was ever put.
     */
    public final String[] getDataKeys() {
        String[] keys = null;
        if (this.data != null) {
            Object[] entries = this.data.keys();
            keys = new String[entries.length];
            for (int index = 0; index < entries.length; ++index) {
                keys[index] = (String) entries[index];
            }
        }

        return keys;
    }

    public final String getData(String key) {
        String value = null;
        if (this.data != null) {
            value = (String)this.data.get(key);
        }

        return value;
    }

    /**
     * Bit 11 lies above the community id and kind fields, so setting them never changes it.
     */
    public final boolean isPending() {
        return this.hasFlag(2048);
    }

    public final boolean isFriend() {
        return this.hasFlag(1);
    }

    public final boolean isRegistered() {
        return this.hasFlag(2);
    }

    public final boolean isValid() {
        return this.hasFlag(8);
    }

    public final boolean isLocked() {
        return this.hasFlag(4);
    }

    public final boolean isHidden() {
        return this.hasFlag(4096);
    }

    public final boolean isActive() {
        return this.hasFlag(8192);
    }

    public final boolean isSendable() {
        return this.hasFlag(16384);
    }

    public final boolean hasValidKind() {
        byte kind = this.getKind();
        return kind == 1 || kind == 3 || kind == 2;
    }

    /**
     * The data dictionary reference is shared, so a later putData on either contact is seen by
     * both.
     */
    public final void copyFrom(Contact contact) {
        this.description = contact.description;
        this.name = contact.name;
        this.image = contact.image;
        this.userId = contact.userId;
        this.flags = contact.flags;
        this.data = contact.data;
    }

    public final void fromDictionary(Dictionary dictionary) {
        this.name = (String)dictionary.get("n");
        this.userId = (String)dictionary.get("u");
        this.description = (String)dictionary.get("st");
        this.image = (String)dictionary.get("i");
        // The "pd" entry must be present, because unboxing a missing Integer throws
        // NullPointerException.
        this.flags = (Integer)dictionary.get("pd");
        this.data = (Dictionary)dictionary.get("cd");
    }

    public final Dictionary toDictionary() {
        Dictionary dictionary;
        (dictionary = DictionaryFactory.create(this.getClass().getName())).put("st", this.description);
        dictionary.put("i", this.image);
        dictionary.put("n", this.name);
        dictionary.put("u", this.userId);
        dictionary.put("pd", new Integer(this.flags));
        dictionary.put("cd", this.data);
        return dictionary;
    }

    public final boolean equals(Object other) {
        if (!(other instanceof Contact)) {
            return false;
        } else if (other == this) {
            return true;
        } else {
            Contact contact = (Contact)other;
            return this.getCommunityId() == contact.getCommunityId() && Group.equalsSafe(this.userId, contact.userId);
        }
    }

    /**
     * Built from the same fields that equals compares, so equal contacts hash alike. A null user
     * id contributes 0, leaving just the community id, for example 15.
     */
    public final int hashCode() {
        int hash = 0;
        if (this.userId != null) {
            hash = this.userId.hashCode();
        }

        return hash ^ this.getCommunityId();
    }

    public String toString() {
        // Each data entry is written as "key: value, ", so the list keeps a trailing separator
        // before the closing brace.
        StringBuffer aliases = new StringBuffer();
        Dictionary currentData;
        if ((currentData = this.data) != null && currentData.size() > 0) {
            aliases.append("; known aliases: {");
            Object[] entries = currentData.keys();

            for(int index = 0; index < entries.length; ++index) {
                String alias = (String)entries[index];
                aliases.append(alias + ": " + currentData.get(alias) + ", ");
            }

            aliases.append("}");
        }

        // The group type prints as null for an unregistered community. "consumer" appears when
        // flag bit 2, the one isRegistered tests, is set.
        return "Contact[" + this.getGroupType() + ": '" + this.name + "'; " + this.getKind() + " '" + this.description + "'; userid: " + this.userId + "; image: " + this.image + aliases.toString() + "; " + (this.hasFlag(2) ? "consumer" : "") + "]";
    }

    /**
     * Null when no name was registered for the contact's community.
     */
    public final String getGroupType() {
        int communityId = this.getCommunityId();
        String communityName = null;
        if (communityNames != null) {
            communityName = (String)communityNames.get(new Integer(communityId));
        }

        return communityName;
    }

    private boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    private int getFlagBits(int mask, int shift) {
        // Masks before shifting; every mask used here is a small positive number, so the result is
        // never negative.
        return (this.flags & mask) >> shift;
    }

    private void setFlagBits(int value, int mask, int shift) {
        // Clears the field's bits, then ORs in the shifted value cut to the mask. For example,
        // community id 3 on flags 249 gives 249 & ~240 | 48 = 57.
        this.flags = this.flags & ~mask | value << shift & mask;
    }

    /**
     * Shared by every contact; registering a community again replaces the earlier name.
     */
    public static void registerCommunityName(int communityId, String communityName) {
        if (communityNames == null) {
            communityNames = new Hashtable(14);
        }

        communityNames.put(new Integer(communityId), communityName);
    }
}
