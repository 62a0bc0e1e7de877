/*
 * Named shortcuts for common sort filters: each constant builds an InventoryFilter that only
 * orders items and keeps all of them. with covers comparable keys and withBoolean covers Boolean
 * keys, and calling the wrong one for a constant throws.
 */
package studio.o7.megalodon.inventory;

import java.util.Comparator;
import java.util.function.Function;

import org.jspecify.annotations.NullMarked;

@NullMarked
public enum PresetFilter {
    ASCENDING,
    DESCENDING,
    BOOLEAN_TRUE_FIRST,
    BOOLEAN_FALSE_FIRST;

    public <T, C extends Comparable<C>> InventoryFilter<T> with(String id, Function<T, C> extractor) {
        return switch (this) {
            case ASCENDING -> InventoryFilter.ascending(id, extractor);
            case DESCENDING -> InventoryFilter.descending(id, extractor);
            // Reached by the two BOOLEAN constants.
            default -> throw new UnsupportedOperationException("Use withBoolean for boolean filters");
        };
    }

    /**
     * Boolean's natural order puts false before true, so TRUE_FIRST reverses it: [true, false,
     * true] becomes [true, true, false].
     */
    public <T> InventoryFilter<T> withBoolean(String id, Function<T, Boolean> extractor) {
        return switch (this) {
            case BOOLEAN_TRUE_FIRST -> InventoryFilter.<T>builder(id)
                    .sort(Comparator.comparing(extractor).reversed())
                    .build();
            case BOOLEAN_FALSE_FIRST -> InventoryFilter.<T>builder(id)
                    .sort(Comparator.comparing(extractor))
                    .build();
            // Reached by ASCENDING and DESCENDING.
            default -> throw new UnsupportedOperationException("Use with for comparable filters");
        };
    }
}
