package studio.o7.megalodon.store;

import com.google.gson.JsonObject;

import java.time.Instant;

import lombok.NonNull;

/**
 * Represents an item in a store.
 * Changes to elements should be saved "lazily" &mdash; changes should NOT be reflected in the store backend until `save()` is called.
 * 
 * @implNote All elements in a namespace should be cached, and it should use this cache element when `.save()` is called.
 * @implNote Subscription events to store elements are namespace to namespace, and <em>NOT</em> specific to store elements.
 * */
public interface StoreElement {

    /**
     * Returns if this element is expired (soft deleted)
     *
     * @return If this element is expired
     * */
    boolean isExpired();

    /**
     * Returns the namespace of this store element
     *
     * @return The namespace
     * */
    @NonNull String namespace();

    /**
     * Returns the id of this element
     *
     * @return The id
     * */
    @NonNull String id();

    /**
     * Returns the stored key of this element
     *
     * @return the stored key
     * */
    @NonNull String key();

    /**
     * Returns the data for this item
     * 
     * @return The JSON data
     * */
    @NonNull JsonObject data();

    /**
     * Persists changes
     * 
     * @implNote Apply changes to the raw gson document and apply changes from here
     */
    void save();

    /**
     * Deletes this element from its store.
     * Should be immediately reflected in the store backend.
     */
    void delete();

    /**
     * Deletes this element from its store at a specified time.
     * Should be reflected in the store backend at that time.
     *
     * @param at When to delete the element
     */
    void delete(@NonNull Instant at);

    /**
     * Expires this element from its store.
     * Should be immediately reflected in the store backend.
     */
    void expire();

    /**
     * Expires this element from its store at a specified time.
     * Should be reflected in the store backend at that time.
     *
     * @param at When to expire the element
     */
    void expire(@NonNull Instant at);

    /**
     * Refreshes this element from the store backend
     */
    void refresh();

    /**
     * Puts a value into the data object and persists changes.
     * 
     * @param key The key name
     * @param value The value
     * @implNote Will apply changes to backend
     */
    void set(@NonNull String key, Object value);

    /**
     * Gets a value from the data object.
     * 
     * @param key The key name
     *
     * @return The value
     * */
    Object get(@NonNull String key);

    /**
     * Gets a String from the data object.
     * 
     * @param key The key name
     * 
     * @return The String value
     * */
    String getString(@NonNull String key);

    /**
     * Gets an int from the data object.
     * 
     * @param key The key name
     * 
     * @return The int value
     * */
    int getInt(@NonNull String key);

    /**
     * Gets a long from the data object.
     * 
     * @param key The key name
     * 
     * @return The long value
     * */
    long getLong(@NonNull String key);

    /**
     * Gets a double from the data object.
     * 
     * @param key The key name
     * 
     * @return The double value
     * */
    double getDouble(@NonNull String key);

    /**
     * Gets a boolean from the data object.
     * 
     * @param key The key name
     * 
     * @return The boolean value
     * */
    boolean getBoolean(@NonNull String key);

    /**
     * Checks if a key exists in the data object.
     * 
     * @param key The key name
     * 
     * @return true if the key exists, false otherwise
     */
    boolean has(@NonNull String key);

    /**
     * Removes a key from the data object.
     * 
     * @param key The key name to remove
     */
    void remove(@NonNull String key);

}
