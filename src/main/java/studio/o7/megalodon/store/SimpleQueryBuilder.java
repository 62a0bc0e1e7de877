/*
 * Collects a key pattern, filter conditions, a page number and an expiry setting, and on execute
 * sends one QueryRequest to the store's backend. The returned entries are mapped back into the
 * store's cached elements. Defaults are the pattern "*", page 1, a page size of Integer.MAX_VALUE
 * and expired entries excluded. All filter methods add to one SimpleFilter, so every condition is
 * combined with AND.
 */
package studio.o7.megalodon.store;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.store.StoreBackend.PageInfo;
import studio.o7.megalodon.store.StoreBackend.QueryRequest;
import studio.o7.megalodon.store.StoreBackend.QueryResult;

/**
 * The key pattern is taken within the store's namespace; without a page size all matches make one
 * page.
 */
@NullMarked
public final class SimpleQueryBuilder implements Store.QueryBuilder {

    private final SimpleStore store;
    private final Gson gson;
    private final SimpleFilter filter;
    private String pattern = "*";
    private int page = 1;
    private int pageSize = Integer.MAX_VALUE;
    private boolean includeExpired;

    SimpleQueryBuilder(SimpleStore store) {
        this.store = store;
        // The Gson is fetched once from the store's supplier and shared with the filter.
        this.gson = store.getGson().get();
        this.filter = new SimpleFilter(gson);
    }

    @Override
    public Store.QueryBuilder pattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    @Override
    public Store.QueryBuilder filter(String fieldExpression, @Nullable Object value) {
        filter.equals(fieldExpression, value);
        return this;
    }

    /**
     * Matches when each member of the value's JSON object equals the field's member of that name;
     * a value that is no JSON object must equal the field.
     */
    @Override
    public Store.QueryBuilder filterObject(String fieldExpression, @Nullable Object value) {
        // A null value becomes JsonNull, which is not an object, so it falls through to plain
        // equality with null.
        JsonElement json = gson.toJsonTree(value);
        if (!json.isJsonObject()) {
            return filter(fieldExpression, json);
        }
        for (Map.Entry<String, JsonElement> member : json.getAsJsonObject().entrySet()) {
            // The member name is quoted with toJson, giving a JMESPath quoted identifier: for
            // field "data" and value {"a b":1} the condition is data."a b" == `1`. Nested objects
            // are compared whole as literals, not member by member.
            filter.equals(fieldExpression + "." + gson.toJson(member.getKey()), member.getValue());
        }
        return this;
    }

    /**
     * Each member names a field expression and the value it must equal.
     */
    @Override
    public Store.QueryBuilder filter(JsonObject jsonFilter) {
        // Keys are used as raw expressions and are not quoted.
        jsonFilter.entrySet().forEach(member -> filter.equals(member.getKey(), member.getValue()));
        return this;
    }

    @Override
    public Store.QueryBuilder filter(Consumer<Store.Filter> filter) {
        // The consumer receives the same filter, so its conditions are combined with the ones
        // already added.
        filter.accept(this.filter);
        return this;
    }

    @Override
    public Store.QueryBuilder page(int page) {
        this.page = page;
        return this;
    }

    @Override
    public Store.QueryBuilder pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    @Override
    public Store.QueryBuilder includeExpired(boolean includeExpired) {
        this.includeExpired = includeExpired;
        return this;
    }

    @Override
    public List<StoreElement> execute() {
        return executePaged().items();
    }

    @Override
    public Store.PagedResult executePaged() {
        // store.key prefixes the pattern with the namespace, so "*" becomes "servers:*" in the
        // registry's store. The expression is null when no conditions were added.
        QueryResult result = store.getBackend().query(new QueryRequest(store.key(pattern), filter.expression(), page, pageSize, includeExpired));
        PageInfo info = result.pageInfo();
        // The prefix length includes the colon: "servers:abc" becomes "abc" through substring(8).
        int prefix = store.namespace().length() + 1;
        List<StoreElement> items = result.entries().stream()
                .map(entry -> store.element(entry.key().substring(prefix), entry.object()))
                .toList();
        return new Store.PagedResult(items, info.currentPage(), info.currentPageSize(), info.totalPages(),
                info.totalItems(), info.hasNext(), info.hasPrevious());
    }
}
