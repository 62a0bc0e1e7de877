/*
 * Filter for item lists that keeps elements matching an optional predicate, then orders them by an
 * optional comparator. It can be made through the static factories or the nested Builder, and
 * FilterChain runs several of them in sequence, matching them by id.
 */
package studio.o7.megalodon.inventory;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Generic filter system for inventories - supports filtering, sorting, and custom predicates
 */
@AllArgsConstructor
@NullMarked
public class InventoryFilter<T> {

    /**
     * Identifies the filter inside a FilterChain, where remove deletes by this id.
     */
    @Getter
    private final String id;
    /**
     * Null means every item is kept.
     */
    private final @Nullable Predicate<T> predicate;
    /**
     * Null means the order is left as it is.
     */
    private final @Nullable Comparator<T> comparator;

    /**
     * Example: with predicate x > 1 and ascending order, [3, 1, 2] is filtered to [3, 2] and then
     * sorted to [2, 3]. With no predicate the given list itself is sorted in place, so it must be
     * mutable.
     */
    public List<T> apply(List<T> items) {
        List<T> result = items;

        if (predicate != null) {
            result = result.stream()
                    .filter(predicate)
                    .collect(Collectors.toList());
        }

        if (comparator != null) {
            result.sort(comparator);
        }

        return result;
    }

    public static <T> Builder<T> builder(String id) {
        return new Builder<>(id);
    }

    /**
     * Comparator.comparing throws NullPointerException during sorting if the extractor yields
     * null.
     */
    public static <T, C extends Comparable<C>> InventoryFilter<T> ascending(String id, Function<T, C> extractor) {
        return new InventoryFilter<>(id, null, Comparator.comparing(extractor));
    }

    /**
     * Reverses the natural order of the extracted key, so the largest comes first.
     */
    public static <T, C extends Comparable<C>> InventoryFilter<T> descending(String id, Function<T, C> extractor) {
        return new InventoryFilter<>(id, null, Comparator.comparing(extractor).reversed());
    }

    /**
     * Keeps matching items and leaves their order unchanged.
     */
    public static <T> InventoryFilter<T> predicate(String id, Predicate<T> predicate) {
        return new InventoryFilter<>(id, predicate, null);
    }

    public static <T> InventoryFilter<T> custom(String id, Predicate<T> predicate, Comparator<T> comparator) {
        return new InventoryFilter<>(id, predicate, comparator);
    }

    /**
     * Builder for complex filters
     */
    public static class Builder<T> {

        private final String id;
        private @Nullable Predicate<T> predicate;
        private @Nullable Comparator<T> comparator;

        private Builder(String id) {
            this.id = id;
        }

        /**
         * A second call replaces the predicate instead of combining the two.
         */
        public Builder<T> filter(Predicate<T> predicate) {
            this.predicate = predicate;
            return this;
        }

        /**
         * sort, sortBy and sortByDescending all write the same comparator, so the last call wins.
         */
        public Builder<T> sort(Comparator<T> comparator) {
            this.comparator = comparator;
            return this;
        }

        public <C extends Comparable<C>> Builder<T> sortBy(Function<T, C> extractor) {
            this.comparator = Comparator.comparing(extractor);
            return this;
        }

        public <C extends Comparable<C>> Builder<T> sortByDescending(Function<T, C> extractor) {
            this.comparator = Comparator.comparing(extractor).reversed();
            return this;
        }

        /**
         * Fields left unset stay null, and apply then skips that step.
         */
        public InventoryFilter<T> build() {
            return new InventoryFilter<>(id, predicate, comparator);
        }
    }
}
