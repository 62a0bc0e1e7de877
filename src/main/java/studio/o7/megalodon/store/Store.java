package studio.o7.megalodon.store;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.NonNull;

/**
 * Scoped API for interacting with a namespaced store.
 *
 * @implNote Store instances should be thread-safe, any changes should be flushed to the backing store so that they can be observed by other nodes
 * */
public interface Store {

    /**
     * The namespace of this store
     *
     * @return The namespace of this store
     * */
    @NonNull String namespace();

    /**
     * Create an element in this namespace with the provided id.
     *
     * @implNote If an element with the provided ID and namespace is already stored, then this element should
     * be returned instead of creating a new one silently overwriting the existing element
     *
     * @param id The generated id
     *
     * @return The created element
     * */
    @NonNull StoreElement create(@NonNull String id);

    /// Retrieve an element stored with the id
    ///
    /// @param id The id of the element you want to retrieve
    ///
    /// @return The retrieved element if one exists, otherwise its empty
    @NonNull Optional<StoreElement> get(@NonNull String id);

    /**
     * Get an existing element or create a new one if it doesn't exist
     *
     * @param id The ID of the element
     *
     * @return The existing or newly created element
     */
    @NonNull StoreElement getOrCreate(@NonNull String id);

    /**
     * Delete an element from this namespace
     *
     * @param id the id of the element to delete
     */
    void delete(@NonNull String id);

    /**
     * Delete an element from this namespace at the specified time
     *
     * @param id the id of the element to delete
     * @param at the time to delete at
     */
    void delete(@NonNull String id, @NonNull Instant at);

    /**
     * Expire an element from this namespace
     *
     * @param id the id of the element to expire
     */
    void expire(@NonNull String id);

    /**
     * Expire an element in this namespace at the specified time
     *
     * @param id the id of the element to expire
     * @param at the time to expire at
     */
    void expire(@NonNull String id, @NonNull Instant at);

    /**
     * Check if an element exists in this store by ID
     *
     * @param id the ID of the element to check
     *
     * @return true if the element exists, false otherwise
     */
    boolean exists(@NonNull String id);

    /**
     * Create a new query builder for finding elements in the store
     * 
     * @return QueryBuilder for this store
     */
    @NonNull QueryBuilder query();

    /// Subscription to a key pattern with this store namespace.
    /// 
    /// @implNote Implementations must contact the exposed store backend to establish this subscription
    /// the backend handles dispatching the update to us &mdash; there is no need to poll here
    /// 
    /// @param keyPattern The key pattern to subscribe to
    /// @param listener What will happen to the update when it comes down the wire from the backend
    /// 
    /// @return A handle, call `.close()` to unsubscribe
    @NonNull Subscription subscribe(@NonNull String keyPattern, @NonNull Consumer<StoreUpdate> listener);

    /**
     * Fluent query builder for store queries
     */
    interface QueryBuilder {
        
        /**
         * Set the pattern for key matching (supports wildcards)
         * 
         * @param pattern Pattern like "player:*" or "match:123:*"
         * @return this for chaining
         */
        @NonNull QueryBuilder pattern(@NonNull String pattern);
        
        /**
         * Add a field filter condition
         * 
         * @param fieldExpression The field to filter on (e.g., "data.status")
         * @param value The value to match
         * @return this for chaining
         */
        @NonNull QueryBuilder filter(@NonNull String fieldExpression, Object value);

        /**
         * Add an entry filter condition
         *
         * @param fieldExpression The field to filter on
         * @param value The object representing normal object json
         * @return this for chaining
         * */
        @NonNull QueryBuilder filterObject(@NonNull String fieldExpression, Object value);

        /**
         * Add a JSON filter condition
         * 
         * @param jsonFilter JSON object of field conditions
         * @return this for chaining
         */
        @NonNull QueryBuilder filter(@NonNull JsonObject jsonFilter);

        /**
         * Add a fluent filter configuration
         * 
         * @param filter Consumer to configure the filter
         * @return this for chaining
         */
        @NonNull QueryBuilder filter(@NonNull Consumer<Filter> filter);

        /**
         * Set the page number
         * 
         * @param page Page number
         * @return this for chaining
         */
        @NonNull QueryBuilder page(int page);

        /**
         * Set the page size
         * 
         * @param pageSize Page size
         * @return this for chaining
         */
        @NonNull QueryBuilder pageSize(int pageSize);

        /**
         * Set whether to include expired elements in the query results
         *
         * @param includeExpired true to include expired elements, false to exclude
         * @return this for chaining
         */
        @NonNull QueryBuilder includeExpired(boolean includeExpired);

        /**
         * Execute the query and return all results
         * 
         * @return List of matching elements
         */
        @NonNull List<StoreElement> execute();

        /**
         * Execute the query and return paginated results
         * 
         * @return PagedResult containing results and pagination metadata
         */
        @NonNull PagedResult executePaged();
    }

    /**
     * Fluent filter configuration interface
     */
    interface Filter {
        /**
         * Every method returns a Filter so conditions can be chained.
         */
        Filter equals(String field, Object value);
        Filter notEquals(String field, Object value);
        /**
         * The ordering comparisons take a Number, so they only compare numeric values.
         */
        Filter greaterThan(String field, Number value);
        Filter greaterThanOrEquals(String field, Number value);
        Filter lessThan(String field, Number value);
        Filter lessThanOrEquals(String field, Number value);
        /**
         * With shouldExist set to false, this matches elements where the field is absent.
         */
        Filter exists(String field, boolean shouldExist);
        /**
         * Accepts any Collection. An empty collection is passed on as is.
         */
        Filter in(String field, Collection<?> values);
        /**
         * The negated form of in, with the same Collection argument.
         */
        Filter notIn(String field, Collection<?> values);
    }

    /**
     * Paged query result
     */
    record PagedResult(
        @NonNull List<StoreElement> items,
        int currentPage,
        int pageSize,
        int totalPages,
        long totalItems,
        boolean hasNext,
        boolean hasPrevious
    ) {
        
        /**
         * Check if this page is empty
         */
        public boolean isEmpty() {
            // Only this page's items are checked. totalItems can still be nonzero when this
            // returns true.
            return items.isEmpty();
        }

        /**
         * Get the number of items in this page
         */
        public int size() {
            // The count of items on this page, which can differ from pageSize.
            return items.size();
        }

        /**
         * Get the items in this page
         */
        @NonNull
        public List<StoreElement> items() {
            // Returns the record's own list and not a copy, so changes made through it are seen by
            // every holder of this result.
            return items;
        }
    }
}
