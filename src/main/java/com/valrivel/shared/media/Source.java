package com.valrivel.shared.media;

import unnamed.Dictionary;
import unnamed.DictionaryFactory;
import unnamed.Resource;

/**
 * A source of videos.
 */
public class Source implements Resource
{
    /** The path of this source. */
    private String path;

    /** The channels this source has. */
    public Channel[] channels;

    public Dictionary toDictionary ()
    {
        Dictionary dictionary = DictionaryFactory.createForClass
            (Source.class.getName());

        dictionary.put(pathKey, path);
        // The channel array is stored as it is. fromDictionary casts each element back to Channel, so
        // every element must already be a Channel.
        dictionary.put(channelsKey, channels);

        return dictionary;
    }

    public void fromDictionary (Dictionary dictionary)
    {
        path = (String) dictionary.get(pathKey);

        // A missing entry sets channels to null rather than to an empty array.
        Object [] a = (Object []) dictionary.get(channelsKey);
        if (a == null) {
            channels = null;
        } else {
            channels = new Channel [a.length];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = (Channel) a[i];
            }
        }
    }

    /**
     * Only the path is used for hashing and equality, so the channels are ignored.
     */
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((path == null) ? 0 : path.hashCode());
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
        Source other = (Source) obj;
        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;
        return true;
    }

    private static final Object channelsKey = "c";
    private static final Object pathKey = "p";
}
