/*
 * Checks that the numbered-down affix types count down from the line count, so of two lines the
 * first gets 2 and the last 1, both as prefix and as suffix.
 */
package studio.o7.megalodon.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LoreAffixTypeTest {

    @Test
    void numberedDownGivesTheFirstLineTheHighestNumber() {
        assertEquals(List.of("2. a", "1. b"), LoreAffixType.PREFIX_NUMBERED_DOWN.getFunction().apply(new ArrayList<>(List.of("a", "b"))));
        assertEquals(List.of("a 2.", "b 1."), LoreAffixType.SUFFIX_NUMBERED_DOWN.getFunction().apply(new ArrayList<>(List.of("a", "b"))));
    }
}
