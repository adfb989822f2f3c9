package com.valrivel.shared.media;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Resource;

/**
 * Photo details.
 */
public class Photo implements Resource
{

    /** Photo URL. */
    private String url;

    /** photo identifier. */
    public String id;

    /** photo title. */
    public String title;

    /** photo caption. */
    public String caption;

    /**
     * Creates a new photo.
     */
    public Photo (String url, String id, String title, String caption)
    {
        this.url = url;
        this.id = id;
        this.title = title;
        this.caption = caption;
    }

    /**
     * Every field is read from the dictionary, and an absent key leaves the matching field null.
     */
    public Photo (Dictionary dictionary)
    {
        fromDictionary(dictionary);
    }

    /**
     * The keys must match those written by toDictionary. A value that is not a String throws
     * ClassCastException.
     */
    public void fromDictionary (Dictionary dict)
    {
        url = (String) dict.get(urlKey);
        id = (String) dict.get(idKey);
        title = (String) dict.get(titleKey);
        caption = (String) dict.get(captionKey);
    }

    public Dictionary toDictionary ()
    {
        // Uses a plain dictionary, not one created for the class name. PhotoAlbum turns these back
        // into photos with the Photo(Dictionary) constructor.
        Dictionary dict = DictionaryFactory.create();

        dict.put(urlKey, url);
        dict.put(idKey, id);
        dict.put(titleKey, title);
        dict.put(captionKey, caption);

        return dict;
    }

    /**
     * All four fields are used for hashing and equality, so two photos are equal only when url,
     * caption, id and title each match or are both null.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        result = prime * result + ((caption == null) ? 0 : caption.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Photo other = (Photo) obj;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        if (caption == null) {
            if (other.caption != null)
                return false;
        } else if (!caption.equals(other.caption))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        return true;
    }

    private static final Object urlKey = "a";
    private static final Object idKey = "i";
    private static final Object titleKey = "t";
    private static final Object captionKey = "c";

}
