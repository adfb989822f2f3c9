package com.valrivel.shared.media;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Resource;

/**
 * A channel is a collection of videos.
 */
public class Channel implements Resource
{
    /** The name of this channel. */
    private String name;

    /** The videos in this channel. */
    private Video[] videos;

    /**
     * Returns the videos for this channel.
     */
    public Video[] getVideos ()
    {
        return videos;
    }

    /**
     * Returns the name of this channel.
     */
    public String getName ()
    {
        return name;
    }

    /**
     * Stores the videos array itself under the key, not one dictionary per video. fromDictionary
     * expects each element to already be a Video.
     */
    public Dictionary toDictionary ()
    {
        Dictionary dictionary = DictionaryFactory.createForClass
            (Channel.class.getName());

        dictionary.put(nameKey, name);
        dictionary.put(videosKey, videos);

        return dictionary;
    }

    public void fromDictionary(Dictionary dictionary)
    {
        name = (String) dictionary.get(nameKey);

        // A missing videos entry gives null, not an empty array. Each element is cast, so an
        // element that is not a Video throws ClassCastException.
        Object [] a = (Object []) dictionary.get(videosKey);
        if (a == null) {
            videos = null;
        } else {
            videos = new Video [a.length];
            for (int i = 0; i < videos.length; i++) {
                videos[i] = (Video) a[i];
            }
        }
    }

    /**
     * Only the name is used for hashing and equality, so two channels with the same name but
     * different videos are equal.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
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
        Channel other = (Channel) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    private static final Object nameKey = "c";
    private static final Object videosKey = "v";
}
