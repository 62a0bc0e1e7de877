/*
 * Ordered list of InventoryFilter steps applied one after another, each step receiving the
 * previous step's output. The add, remove and clear methods return this so calls can be chained.
 */
package studio.o7.megalodon.inventory;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.NullMarked;

/**
 * Chain multiple filters together for complex querying
 */
@NullMarked
public class FilterChain<T> {

    /**
     * Order of insertion is the order of application.
     */
    private final List<InventoryFilter<T>> filters = new ArrayList<>();

    public FilterChain<T> add(InventoryFilter<T> filter) {
        filters.add(filter);
        return this;
    }

    /**
     * Removes every filter whose id matches, so duplicates under one id all go.
     */
    public FilterChain<T> remove(String filterId) {
        filters.removeIf(f -> f.getId().equals(filterId));
        return this;
    }

    public FilterChain<T> clear() {
        filters.clear();
        return this;
    }

    /**
     * Apply all filters in sequence
     */
    public List<T> apply(List<T> items) {
        // Copying first means a filter that only sorts sorts this copy, not the caller's list;
        // with no filters the copy is returned.
        List<T> result = new ArrayList<>(items);
        for (InventoryFilter<T> filter : filters) {
            result = filter.apply(result);
        }
        return result;
    }

    public List<InventoryFilter<T>> getFilters() {
        // A copy, so callers cannot change the chain through it.
        return new ArrayList<>(filters);
    }

    public boolean isEmpty() {
        return filters.isEmpty();
    }
}
