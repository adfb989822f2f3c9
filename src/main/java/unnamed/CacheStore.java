package unnamed;

import java.util.Enumeration;

/**
 * {@link CacheStore} maintains application's persistent data storage. The
 * objects/properties are manipulated through string keys stored in
 * different stores.
 */
public interface CacheStore extends Refreshable, ActionHandler2 {

    /**
     * Return the saved content of a store.
     *
     * @param store The name of the store
     * @param key   A key to look up
     * @return The stored value or null in case of no value exist
     */
    Object load(final String store, final String key,
                final boolean createIfNeeded);

    /**
     * Store the content into the given store with the key.
     *
     * @param store   The name of the store
     * @param key     The key to use for this store to save
     * @param content The content to store
     */
    void store(final String store, final String key,
               Object content, final boolean serialize);

    /**
     * Check if there's an object in a store.
     *
     * @param store The name of the store
     * @param key   A key to look up
     * @return true in case of the content is in the store
     */
    boolean contains(final String store, final String key);

    /**
     * Return all keys that are in a store.
     *
     * @param store The name of the store
     * @return The keys
     */
    Enumeration keys(final String store);

    /**
     * Put an integer into the store.
     */
    void storeInt(final String store, final String present, final int i);

    /**
     * Create a sprite and return it.
     *
     * @return New sprite
     */
    NativeImage createSprite(String identifier, int i, int j,
                              String pathOptions, int type);

    /**
     * Extended sprite creator method
     *
     * @return extended sprite
     */
    NativeImage createSpriteEx(String identifier, int i, int j,
                                boolean hBorder, String pathOptions, int type, boolean picture);

    /**
     * Remove a store.
     *
     * @param store The name of the store
     */
    void remove(String store);

    /**
     * Set the cache flags for a store.
     */
    void setFlags(final String store, final boolean temp,
                  final boolean np);

    UserSettings getRoot();
}
