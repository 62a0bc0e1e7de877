/*
 * Checks inventory filter chains: predicate filters drop items, preset filters sort them, and
 * filters run in the order added on a new list, leaving the immutable input untouched.
 */
package studio.o7.megalodon.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class FilterChainTest {

    @Test
    void chainRunsFiltersInOrderOnACopy() {
        FilterChain<Integer> chain = new FilterChain<Integer>()
                .add(InventoryFilter.predicate("big", i -> i > 2))
                .add(PresetFilter.DESCENDING.<Integer, Integer>with("desc", i -> i));
        List<Integer> items = List.of(5, 2, 8, 3);
        // 5, 2, 8, 3 loses 2 to the predicate and is then sorted descending to 8, 5, 3; List.of is
        // immutable, so sorting it in place would throw.
        assertEquals(List.of(8, 5, 3), chain.apply(items));
        assertEquals(List.of(8, 5, 3, 2), chain.remove("big").apply(items));
        assertEquals(items, chain.clear().apply(items));
    }

    @Test
    void booleanPresetsSortStablyAndEachKindRefusesTheOther() {
        List<Integer> items = List.of(1, 2, 3, 4);
        Function<Integer, Boolean> even = i -> i % 2 == 0;
        // Sorting is stable: the evens keep their order 2, 4 ahead of the odds 1, 3, and the
        // reverse preset puts 1, 3 first.
        assertEquals(List.of(2, 4, 1, 3), new FilterChain<Integer>().add(PresetFilter.BOOLEAN_TRUE_FIRST.withBoolean("e", even)).apply(items));
        assertEquals(List.of(1, 3, 2, 4), new FilterChain<Integer>().add(PresetFilter.BOOLEAN_FALSE_FIRST.withBoolean("e", even)).apply(items));
        assertThrows(UnsupportedOperationException.class, () -> PresetFilter.ASCENDING.withBoolean("e", even));
        assertThrows(UnsupportedOperationException.class, () -> PresetFilter.BOOLEAN_TRUE_FIRST.<Integer, Integer>with("e", i -> i));
    }

    @Test
    void builderFiltersThenSorts() {
        InventoryFilter<String> filter = InventoryFilter.<String>builder("short")
                .filter(s -> s.length() < 4).sortBy(Function.identity()).build();
        // Filtering drops horse, then the sort orders cat and ant by natural order.
        assertEquals(List.of("ant", "cat"), filter.apply(List.of("cat", "horse", "ant")));
    }
}
