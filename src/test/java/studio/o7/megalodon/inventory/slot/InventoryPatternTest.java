/*
 * Checks how InventoryPattern turns a text grid into chest slots and applies items and click
 * handlers to them. It also checks ChestSlot's conversions between raw slot numbers and
 * row-and-column slots, and its range checks.
 */
package studio.o7.megalodon.inventory.slot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import studio.o7.megalodon.inventory.item.ItemBuilder;

class InventoryPatternTest {

    @Test
    void applyPlacesItemsWithTheirHandlers() {
        ItemBuilder border = ItemBuilder.of();
        Map<ChestSlot, ItemBuilder> placed = new EnumMap<>(ChestSlot.class);
        // Each pattern row covers nine slots: '#' at 0, 'x' at 1, a skipped space at 9 and '#' at
        // 10. 'x' has no item, so nothing is placed there, and the single border builder receives
        // the LEFT close handler.
        InventoryPattern.of("#x\n #").apply(placed, Map.of('#', border),
                Map.of('#', Map.of("close", EnumSet.of(ClickType.LEFT))), Map::put);
        assertEquals(Map.of(ChestSlot.ROW_1_SLOT_1, border, ChestSlot.ROW_2_SLOT_2, border), placed);
        assertEquals(Map.of(ClickType.LEFT, "close"), ItemBuilder.getClickHandlers(border.build(Locale.ENGLISH)));
    }

    @Test
    void parseMapsEveryNonSpaceCharacterByNineSlotRows() {
        // The trailing newline adds no row, while seven rows or a ten-character row are refused.
        assertEquals(Map.of(0, '#', 1, 'x', 10, '#'), InventoryPattern.of("#x\n #\n").parse());
        assertThrows(IllegalArgumentException.class, () -> InventoryPattern.of("#\n#\n#\n#\n#\n#\n#"));
        assertThrows(IllegalArgumentException.class, () -> InventoryPattern.of("##########"));
    }

    @Test
    void chestSlotRules() {
        assertSame(ChestSlot.ROW_1_SLOT_1, ChestSlot.fromSlot(0));
        // Slot 36 starts the fifth nine-slot row, and slot 90 lies past every row.
        assertSame(ChestSlot.ROW_5_SLOT_1, ChestSlot.fromSlot(36));
        assertThrows(IllegalArgumentException.class, () -> ChestSlot.fromSlot(90));
        assertArrayEquals(new int[]{7, 8, 9, 10}, ChestSlot.getRange(2, 2, 1, 8));
        assertTrue(ChestSlot.isInRange(17, 2, 3, 3, 2));
        assertFalse(ChestSlot.isInRange(9, 2, 3, 3, 2));
        assertFalse(ChestSlot.isInRange(21, 2, 3, 3, 2));
        assertEquals(-1, ChestSlot.fromRaw(-1, false));
        // Slots -1 and 53 come back unchanged with false, while 54 is refused with true.
        assertEquals(53, ChestSlot.fromRaw(53, false));
        assertThrows(IllegalArgumentException.class, () -> ChestSlot.fromRaw(54, true));
    }
}
