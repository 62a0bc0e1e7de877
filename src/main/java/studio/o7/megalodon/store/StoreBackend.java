package studio.o7.megalodon.store;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;

import org.jetbrains.annotations.Nullable;

/**
 * Generic store backend.
 * 
 * @implNote Implementations must provide a provider that respects the revision freshness in store objects
 */
public interface StoreBackend {

    /**
     * Get an entry by key.
     * 
     * @param key The key to retrieve
     * @return The object if found, null otherwise
     */
    @Nullable JsonObject get(@NonNull String key);

    /**
     * Put an entry at the specified key.
     * 
     * @param key The key
     * @param object The object
     */
    void put(@NonNull String key, @NonNull JsonObject object);

    /**
     * Delete an entry by key.
     * 
     * @param key The key to delete
     * @param at When
     */
    void delete(@NonNull String key, @NonNull Instant at);

    /**
     * Delete an entry by key immediately.
     * 
     * @param key The key to delete
     */
    void delete(@NonNull String key);

    /**
     * Expire an entry.
     *
     * @param key The key to expire
     * @param at When
     */
    void expire(@NonNull String key, @NonNull Instant at);

    /**
     * Expire an entry immediately.
     *
     * @param key The key to expire
     */
    void expire(@NonNull String key);

    /**
     * Query entries with filtering and pagination.
     * 
     * @param queryRequest The query parameters
     * @return Structured query results
     */
    @NonNull QueryResult query(@NonNull QueryRequest queryRequest);

    /**
     * Subscribe to updates.
     * 
     * @param keyPatterns The key patterns, includes glob style matching
     * @param listener The update listener
     * @return A subscription
     */
    @NonNull Subscription subscribe(@NonNull List<String> keyPatterns, @NonNull Consumer<StoreUpdate> listener);

    /**
     * Closes the backend
     * */
    void shutdown();

    /**
     * Represents a request to query a store for information.
     *
     * @param keyPattern  The given key name to find
     * @param dataFilter  The optional JSON JMESPATH string for filtering data (if null means no filtering)
     * @param page        The page
     * @param pageSize    The page size
     * @param includeExpired Whether to include expired entries
     *
     * @implNote For the dataFilter, see <a href="https://jmespath.org/">https://jmespath.org/</a>
     */
    record QueryRequest(@NonNull String keyPattern, @Nullable String dataFilter, int page, int pageSize, boolean includeExpired) {
        @NonNull
        public String keyPattern() {
            return keyPattern;
        }

        /**
         * A null filter means no data filtering. Only keyPattern and the paging fields then limit
         * the results.
         */
        @Nullable
        public String dataFilter() {
            return dataFilter;
        }
    }

    /**
     * Represents a request result / query results
     *
     * @param entries  The entry results
     * @param pageInfo The page info
     * */
    record QueryResult(@NonNull List<StoreEntry> entries, @NonNull PageInfo pageInfo) {
        /**
         * entries and pageInfo keep their nullability annotations on the accessors. PageInfo has
         * only primitives and needs no overrides.
         */
        @NonNull
        public List<StoreEntry> entries() {
            return entries;
        }

        @NonNull
        public PageInfo pageInfo() {
            return pageInfo;
        }
    }

    /**
     * Represents a store entry
     *
     * @param key    The entry key
     * @param object The entry data
     * @param id Same as objects id field
     * @param revision FS revision
     * */
    record StoreEntry(@NonNull String key, @NonNull JsonObject object, @Nullable String id, long revision) {
        @NonNull
        public String key() {
            return key;
        }

        /**
         * Returns the stored JsonObject itself. Gson objects are mutable, so edits through it
         * change this entry's data.
         */
        @NonNull
        public JsonObject object() {
            return object;
        }

        /**
         * Nullable and kept apart from key. Do not derive one from the other without checking for
         * null.
         */
        @Nullable
        public String id() {
            return id;
        }
    }

    /**
     * Page info
     *
     * @param currentPage The page we're on
     * @param currentPageSize The size of the page
     * @param totalPages The amount of total pages
     * @param totalItems The amount of items
     * @param hasNext If there are next pages
     * @param hasPrevious If there are previous pages
     * */
    record PageInfo(int currentPage, int currentPageSize, int totalPages, long totalItems,
                    boolean hasNext, boolean hasPrevious) {
    }

}
