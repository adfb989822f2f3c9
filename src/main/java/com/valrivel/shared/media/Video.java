package com.valrivel.shared.media;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Resource;

/**
 * Represents a video.
 */
public class Video implements Resource
{

    /** The unique id for this video. */
    private String id;

    /** The title for this video. */
    private String title;

    /** The owner of this video. */
    private String owner;

    /** The author of this video. */
    private String author;

    /** The duration of this video. */
    private int duration;

    /** The resolution of this video. */
    private int resolution;

    /** The poster for this video. */
    private String poster;

    /** The version of this video. */
    private String version;

    /**
     * Returns a unique id for this video.
     */
    public String getId ()
    {
        return id;
    }

    /**
     * Returns a title for this video.
     */
    public String getTitle ()
    {
        return title;
    }

    /**
     * Returns the author for this video.
     */
    public String getAuthor ()
    {
        return author;
    }

    /**
     * Returns the duration for this video.
     */
    public int getDuration ()
    {
        return duration;
    }

    /**
     * Returns the version of this video.
     */
    public String getVersion ()
    {
        return version;
    }

    public Dictionary toDictionary ()
    {
        Dictionary dictionary = DictionaryFactory.createForClass
            (Video.class.getName());

        // The id and title keys are written as literals here and again in fromDictionary, so both
        // places must be changed together.
        dictionary.put("i", id);
        dictionary.put("t", title);
        dictionary.put(keyOwner, owner);
        dictionary.put(keyAuthor, author);

        dictionary.put(keyDuration, new Integer(duration));
        dictionary.put(keyResolution, new Integer(resolution));
        dictionary.put(keyPoster, poster);
        dictionary.put(keyVersion, version);

        return dictionary;
    }

    public void fromDictionary (Dictionary dictionary)
    {
        id = (String) dictionary.get("i");
        title = (String) dictionary.get("t");
        owner = (String) dictionary.get(keyOwner);
        author = (String) dictionary.get(keyAuthor);
        // Unboxing throws NullPointerException when the duration or resolution entry is missing.
        duration = (Integer) dictionary.get(keyDuration);
        resolution = (Integer) dictionary.get(keyResolution);
        poster = (String) dictionary.get(keyPoster);
        version = (String) dictionary.get(keyVersion);
    }

    /**
     * Builds the embed URL; the channel is the part of the id before the first colon.
     */
    public String getEmbedUrl()
    {
        // The id must contain a colon, otherwise indexOf returns -1 and substring throws. For
        // example, id "news:42" gives channel "news" and the URL "videos:video?v=news:42&c=news".
        String channel = id.substring(0, id.indexOf(':'));
        StringBuffer buf = new StringBuffer();
        buf.append("videos:video?v=").append(id).append("&c=").append(channel);

        return buf.toString();
    }

    /**
     * Drops a fixed-length prefix without checking that the URL starts with it, then returns the
     * text up to the first '&'. With no '&', the index is -1 and substring throws.
     */
    public static String parseId(String embedUrl) {
        //NOTE: We remove the urlPrefix from the embedUrl to get the video id.
        String str = embedUrl.substring("video.videos?v=".length());
        int index = str.indexOf('&');
        return str.substring(0, index);
    }

    /**
     * The id is not used for hashing or equality, so two videos that differ only in id are equal.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((author == null) ? 0 : author.hashCode());
        result = prime * result + duration;
        result = prime * result + ((owner == null) ? 0 : owner.hashCode());
        result = prime * result + resolution;
        result = prime * result + ((poster == null) ? 0 : poster.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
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
        Video other = (Video) obj;
        if (author == null) {
            if (other.author != null)
                return false;
        } else if (!author.equals(other.author))
            return false;
        if (duration != other.duration)
            return false;
        if (owner == null) {
            if (other.owner != null)
                return false;
        } else if (!owner.equals(other.owner))
            return false;
        if (resolution != other.resolution)
            return false;
        if (poster == null) {
            if (other.poster != null)
                return false;
        } else if (!poster.equals(other.poster))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        return true;
    }

    private static final Object keyOwner = "o";
    private static final Object keyAuthor = "a";
    private static final Object keyDuration = "d";
    private static final Object keyResolution = "r";
    private static final Object keyPoster = "p";
    private static final Object keyVersion = "v";
}
