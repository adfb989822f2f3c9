package unnamed;

import com.valrivel.shared.media.PhotoAlbum;

import java.util.Vector;

/**
 * Maintains album history.
 */
public final class AlbumHistory {

    /**
     * Single instance of the album history
     */
    private static AlbumHistory instance;

    /**
     * Timestamp value of a folder whose list has been reset
     */
    private static final Long EMPTY_TIME = new Long(-1);

    /**
     * Hides the object's constructor.
     */
    private AlbumHistory() {
    }

    /**
     * Returns the instance of the album history.
     *
     * @return AlbumHistory
     */
    public static AlbumHistory getInstance() {
        if (instance == null) {
            instance = new AlbumHistory();
        }
        return instance;
    }

    /**
     * Adds the specified list of albums into the browser history.
     *
     * @param photoAlbums list of albums
     * @param source      source id
     */
    public static void addToHistory(PhotoAlbum photoAlbums[], String source) {
        // Obtain the collection from persistence
        Dictionary history = historyStore();

        // Obtain the timestamps store
        Dictionary timestamps = cachedListStore();
        // One timestamp is shared by every album in this call.
        Long time = new Long(App.getInstance().getPlatform().currentTimeMillis());

        for (int i = 0; i < photoAlbums.length; i++) {
            PhotoAlbum album = photoAlbums[i];
            if (album != null) {
                // Null albums and a null source store nothing. With slug a, source b and id 7 the
                // history key is "a:b#7"; the timestamp key drops the id, so albums with the same
                // slug share one entry.
                String key = album != null && source != null ?
                        buildAlbumKey(album, source) + album.id : null;
                if (key != null) {
                    // Remember the album history
                    history.put(key, album);

                    // Remember the last time the album list was cached
                    timestamps.put(buildAlbumKey(album, source), time);
                }
            }
        }
    }

    /**
     * Loads a list of albums for the given source and folder id.
     *
     * @param source   source id
     * @param folderId folder id
     */
    public static PhotoAlbum[] loadAlbums(String source, String folderId) {
        // Obtain the collection from persistence
        RapObject history = historyStore();

        // Prepare the buffer
        Object[] keys = history.keys();
        Vector vector = new Vector();

        // Matching is by the prefix "source:folderId#"; if either argument is null the query is
        // null, nothing matches and an empty array comes back.
        String query = buildKey(source, folderId);
        for (int i = 0; i < keys.length; i++) {
            // Each entry returned by values() is cast to String and used as a key into the same
            // store.
            String key = (String) keys[i];
            if (query != null && key.startsWith(query)) {
                // Obtain the album object from cache store
                Object record = history.get(key);
                // A single record that is not a PhotoAlbum clears both stores and returns an empty
                // array, discarding albums already collected.
                if (!(record instanceof PhotoAlbum)) {
                    // Invalid store, clear it and return an empty list
                    history = historyStore();
                    if (history != null) {
                        clearStore(history);
                    }

                    RapObject timestamps = cachedListStore();
                    if (timestamps != null) {
                        clearStore(timestamps);
                    }
                    return new PhotoAlbum[]{};
                } else {
                    vector.addElement(record);
                }
            }
        }

        // Copy the values into a new array
        PhotoAlbum[] albums = new PhotoAlbum[vector.size()];
        // Result order follows the order of the store's listing.
        for (int i = 0; i < vector.size(); i++) {
            albums[i] = (PhotoAlbum) vector.elementAt(i);
        }
        return albums;
    }

    /**
     * Resets the timestamp of the given folder.
     *
     * @param source   source id
     * @param folderId folder id
     */
    public static void resetTimestamp(String source, String folderId) {
        if (source != null && folderId != null) {
            // Stores -1, the same value getTimestamp returns for an unknown folder, so a reset
            // folder and one never cached read alike.
            cachedListStore().put(buildKey(source, folderId), EMPTY_TIME);
        }
    }

    /**
     * Returns the timestamp associated with this folder.
     *
     * @param source   source id
     * @param folderId folder id
     * @return the stored timestamp, or -1 if there is none
     */
    public static long getTimestamp(String source, String folderId) {
        Long cached = (Long) cachedListStore().get(buildKey(source, folderId));
        long time = cached != null ? cached.longValue() : EMPTY_TIME.longValue();
        return time;
    }

    /**
     * Creates a key from (source, folderId) pair.
     *
     * @param source   source id
     * @param folderId folder id
     * @return null if either argument is null
     */
    private static String buildKey(String source, String folderId) {
        // The trailing '#' ends the folder part, so a prefix match on folder "1" does not pick up
        // keys of folder "12".
        if (source != null && folderId != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(source);
            sb.append(':');
            sb.append(folderId);
            sb.append('#');
            return sb.toString();
        }
        return null;
    }

    /**
     * Creates a key for an album stored in the album list history.
     *
     * @param album  album data
     * @param folder album folder
     * @return the album key
     */
    private static String buildAlbumKey(PhotoAlbum album, String folder) {
        // The slug goes in the source position and the folder in the folder position, so album
        // keys read "slug:folder#".
        return buildKey(album.slug, folder);
    }

    /**
     * Returns a dictionary that contains information about displayed albums.
     *
     * @return Dictionary
     */
    private static RapObject historyStore() {
        // Find if there's already a history object in the store
        CacheStore store = App.getInstance().getCacheStore();
        RapObject history = (RapObject) store.load(
                "album-history", "album-history", true);
        // load creates nothing, so it returns null when the entry is absent; a new empty object
        // is then stored under the same store and key that load reads.
        if (history == null) {
            history = new RapObject(1, (byte) 0);
            store.store("album-history", "album-history", history, true);
        }
        return history;
    }

    /**
     * Returns a dictionary with a list of cached folders.
     *
     * @return Dictionary where keys are folder names and the values are
     *         timestamps
     */
    private static RapObject cachedListStore() {
        // Find if there's already a history object in the store
        CacheStore store = App.getInstance().getCacheStore();
        // Shares the "album-history" store with the history object, kept apart by the
        // ":cachedList" key suffix.
        RapObject cachedList = (RapObject) store.load(
                "album-history", "album-history:cachedList", true);
        if (cachedList == null) {
            cachedList = new RapObject(1, (byte) 0);
            store.store("album-history", "album-history:cachedList",
                    cachedList, true);
        }
        return cachedList;
    }

    private static void clearStore(Dictionary store) {
        // Keys are taken as an array first, so removing entries does not disturb the iteration.
        Object[] keys = store.keys();
        for (int i = 0; i < keys.length; i++) {
            store.removeKey(keys[i]);
        }
    }
}
