package com.valrivel.shared.media;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Resource;
import com.valrivel.messaging.Group;

/**
 * Photo album details.
 */
public class PhotoAlbum implements Resource {
    /** The slug of this photo album. */
    public String slug;

    /** The owner of this photo album. */
    public String owner;

    /** The identifier of this photo album. */
    public String id;

    /** A title for this photo album. */
    public String title;

    /** The number of photos in this photo album. */
    public int photoCount;

    /** album photos. */
    public Photo[] photos;

    /** indicates if upload new files is supported. */
    public boolean uploadAllowed;

    public PhotoAlbum() {
    }

    /**
     * Creates a new photo album.
     */
    public PhotoAlbum(String vendorId, String owner, String slug, String title,
        int photoCount) {
        this.id = vendorId;
        this.owner = owner;
        this.slug = slug;
        this.title = title;
        this.photoCount = photoCount;
    }

    /**
     * Creates a photo album using unpacking from a dictionary.
     */
    public PhotoAlbum(Dictionary dictionary) {
        fromDictionary(dictionary);
    }

    /**
     * Unlike id and title, the owner, slug, photo count and upload flag must be present. A missing
     * one throws NullPointerException on intern or unboxing. Owner and slug are interned.
     */
    public void fromDictionary(Dictionary dict) {
        this.id = (String) dict.get(idKey);
        this.owner = ((String) dict.get(ownerKey)).intern();
        this.slug = ((String) dict.get(slugKey)).intern();
        this.photoCount = ((Integer) dict.get(photoCountKey)).intValue();
        this.title = (String) dict.get(titleKey);
        this.uploadAllowed = ((Boolean) dict.get(uploadAllowedKey)).booleanValue();
        // A missing photo array leaves the current photos unchanged rather than clearing them.
        // Each element must be a dictionary in the form packPhotos writes.
        Object[] photos = (Object[]) dict.get(photoKey);
        if (photos != null) {
            this.photos = new Photo[photos.length];
            for (int i = 0; i < photos.length; ++i) {
                this.photos[i] = new Photo((Dictionary) photos[i]);
            }
        }
    }

    public Dictionary toDictionary() {
        Dictionary dict = DictionaryFactory.createForClass(PhotoAlbum.class.getName());

        dict.put(idKey, id);
        dict.put(ownerKey, owner);
        dict.put(slugKey, slug);
        dict.put(titleKey, title);
        // The flag and the count are boxed because the dictionary holds objects. fromDictionary
        // unboxes them under the same keys.
        dict.put(uploadAllowedKey, uploadAllowed ? Boolean.TRUE : Boolean.FALSE);
        dict.put(photoCountKey, new Integer(photoCount));
        dict.put(photoKey, packPhotos());

        return dict;
    }

    /**
     * Packs the current photos into an array of dictionaries.
     */
    private Object[] packPhotos() {
        // Null photos pack as null rather than as an empty array. A null element throws
        // NullPointerException.
        Object[] pans = null;
        if (photos != null) {
            pans = new Object[photos.length];
            for (int i = 0; i < photos.length; i++) {
                pans[i] = photos[i].toDictionary();
            }
        }
        return pans;
    }

    /**
     * Sets the photos for this photo album.
     */
    public void setPhotos(Photo[] photos) {
        // A null array leaves photoCount unchanged, so the count can stay set while the photos are
        // absent.
        if (photos != null) {
            photoCount = photos.length;
        }
        this.photos = photos;
    }

    /**
     * Copies the photos from the supplied other album.
     */
    public void copyPhotosFrom(PhotoAlbum album) {
        // Shares the other album's array instead of copying its elements.
        setPhotos(album.photos);
    }

    /**
     * Albums are equal when both slug and id match, with null matching null. Title, owner and
     * photos are not compared.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof PhotoAlbum)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        PhotoAlbum other = (PhotoAlbum) obj;
        if (Group.equalsSafe(slug, other.slug)
            && Group.equalsSafe(id, other.id)) {
            return true;
        }
        return false;
    }

    /**
     * Hashes only the id. This agrees with equals, since equal albums share an id. A null id
     * throws NullPointerException here.
     */
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Returns a string representation of this item.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("PhotoAlbum{").append(slug).append(':').append(id)
            .append(" '").append(title).append('\'')
            .append(" owner=").append(owner)
            .append(" upload?=").append(uploadAllowed)
            .append(" photos=").append(photoCount)
            .append(" }");
        return buf.toString();
    }

    private static final Object ownerKey = "o";

    private static final Object slugKey = "s";

    private static final Object idKey = "a";

    private static final Object photoCountKey = "z";

    private static final Object titleKey = "t";

    private static final Object photoKey = "p";

    private static final Object uploadAllowedKey = "d";
}
