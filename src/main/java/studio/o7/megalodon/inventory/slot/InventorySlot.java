/*
 * Names player inventory positions by index: hotbar 0 to 8, three storage rows 9 to 35, armor 36
 * to 39 and offhand 40. fromSlot maps an index back to its constant.
 */
package studio.o7.megalodon.inventory.slot;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum InventorySlot {
    HOTBAR_1(0),
    HOTBAR_2(1),
    HOTBAR_3(2),
    HOTBAR_4(3),
    HOTBAR_5(4),
    HOTBAR_6(5),
    HOTBAR_7(6),
    HOTBAR_8(7),
    HOTBAR_9(8),

    /**
     * Here ROW_1 starts at 9, the first row after the hotbar, whereas ChestSlot's ROW_1_SLOT_1 is
     * 0.
     */
    ROW_1_SLOT_1(9),
    ROW_1_SLOT_2(10),
    ROW_1_SLOT_3(11),
    ROW_1_SLOT_4(12),
    ROW_1_SLOT_5(13),
    ROW_1_SLOT_6(14),
    ROW_1_SLOT_7(15),
    ROW_1_SLOT_8(16),
    ROW_1_SLOT_9(17),

    ROW_2_SLOT_1(18),
    ROW_2_SLOT_2(19),
    ROW_2_SLOT_3(20),
    ROW_2_SLOT_4(21),
    ROW_2_SLOT_5(22),
    ROW_2_SLOT_6(23),
    ROW_2_SLOT_7(24),
    ROW_2_SLOT_8(25),
    ROW_2_SLOT_9(26),

    ROW_3_SLOT_1(27),
    ROW_3_SLOT_2(28),
    ROW_3_SLOT_3(29),
    ROW_3_SLOT_4(30),
    ROW_3_SLOT_5(31),
    ROW_3_SLOT_6(32),
    ROW_3_SLOT_7(33),
    ROW_3_SLOT_8(34),
    ROW_3_SLOT_9(35),

    BOOTS(36),
    LEGGINGS(37),
    CHESTPLATE(38),
    HELMET(39),
    OFFHAND(40);

    private final int slot;

    /**
     * Each index appears once, so the match is unique, and anything outside 0 to 40 throws.
     */
    public static InventorySlot fromSlot(int slot) {
        for (InventorySlot value : values()) {
            if (value.slot == slot) {
                return value;
            }
        }

        throw new IllegalArgumentException("Invalid player slot: " + slot);
    }
}
