package unnamed;

import java.util.Enumeration;

/**
 * {@link CacheStore} maintains application's persistent data storage. The
 * objects/properties are manipulated through string keys stored in
 * different stores.
 */
public interface CacheStore extends Lifecycle, CommandHandler {

    /**
     * Return the saved content of a store.
     *
     * @param store The name of the store
     * @param key   A key to look up
     * @return The stored value or null in case of no value exist
     */
    Object load(final String store, final String key,
                final boolean prefixed);

    /**
     * Store the content into the given store with the key.
     *
     * @param store   The name of the store
     * @param key     The key to use for this store to save
     * @param content The content to store
     */
    void store(final String store, final String key,
               Object content, final boolean prefixed);

    /**
     * Take a key out of a store.
     *
     * @param store The name of the store
     * @param key   A key to look up
     * @return true in case the key was in the store
     */
    boolean remove(final String store, final String key);

    /**
     * Return all keys that are in a store.
     *
     * @param store The name of the store
     * @return The keys
     */
    Enumeration keys(final String store);

    /**
     * Link two image urls to each other as aliases.
     */
    void linkAliases(final String url, final String aliasUrl, final int unused);

    /**
     * Return the image of a url in the given size, loading or requesting it when needed.
     *
     * @return The image, or null while it is not loaded
     */
    NativeImage getImage(String url, int width, int height,
                              String extra, int type);

    /**
     * Extended image lookup: with fallback the closest cached size, and a synchronous load
     *
     * @return The image, or null while it is not loaded
     */
    NativeImage getImage(String url, int width, int height,
                                boolean fallback, String extra, int type, boolean synchronous);

    /**
     * Set the prefix of the per-user store names.
     *
     * @param prefix The prefix
     */
    void setPartitionPrefix(String prefix);

    /**
     * Remove a store from memory, from the byte store, or from both.
     */
    void removePartition(final String store, final boolean fromMemory,
                  final boolean fromStore);

    UserSettings getUserSettings();
}
