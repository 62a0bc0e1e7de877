/*
 * Names each slot of a grid of up to ten rows of nine by a zero-based index. It adds hotbar, armor
 * and offhand names whose indices reuse values already taken by chest rows. Static helpers convert
 * between indices and one-based row and column pairs, and fromSlot maps an index back to a
 * constant.
 */
package studio.o7.megalodon.inventory.slot;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.NullMarked;

@Getter
@RequiredArgsConstructor
@NullMarked
public enum ChestSlot {
    /**
     * Row r, slot c holds (r - 1) * 9 + (c - 1), so ROW_3_SLOT_4 is 18 + 3 = 21.
     */
    ROW_1_SLOT_1(0),
    ROW_1_SLOT_2(1),
    ROW_1_SLOT_3(2),
    ROW_1_SLOT_4(3),
    ROW_1_SLOT_5(4),
    ROW_1_SLOT_6(5),
    ROW_1_SLOT_7(6),
    ROW_1_SLOT_8(7),
    ROW_1_SLOT_9(8),

    ROW_2_SLOT_1(9),
    ROW_2_SLOT_2(10),
    ROW_2_SLOT_3(11),
    ROW_2_SLOT_4(12),
    ROW_2_SLOT_5(13),
    ROW_2_SLOT_6(14),
    ROW_2_SLOT_7(15),
    ROW_2_SLOT_8(16),
    ROW_2_SLOT_9(17),

    ROW_3_SLOT_1(18),
    ROW_3_SLOT_2(19),
    ROW_3_SLOT_3(20),
    ROW_3_SLOT_4(21),
    ROW_3_SLOT_5(22),
    ROW_3_SLOT_6(23),
    ROW_3_SLOT_7(24),
    ROW_3_SLOT_8(25),
    ROW_3_SLOT_9(26),

    ROW_4_SLOT_1(27),
    ROW_4_SLOT_2(28),
    ROW_4_SLOT_3(29),
    ROW_4_SLOT_4(30),
    ROW_4_SLOT_5(31),
    ROW_4_SLOT_6(32),
    ROW_4_SLOT_7(33),
    ROW_4_SLOT_8(34),
    ROW_4_SLOT_9(35),

    ROW_5_SLOT_1(36),
    ROW_5_SLOT_2(37),
    ROW_5_SLOT_3(38),
    ROW_5_SLOT_4(39),
    ROW_5_SLOT_5(40),
    ROW_5_SLOT_6(41),
    ROW_5_SLOT_7(42),
    ROW_5_SLOT_8(43),
    ROW_5_SLOT_9(44),

    ROW_6_SLOT_1(45),
    ROW_6_SLOT_2(46),
    ROW_6_SLOT_3(47),
    ROW_6_SLOT_4(48),
    ROW_6_SLOT_5(49),
    ROW_6_SLOT_6(50),
    ROW_6_SLOT_7(51),
    ROW_6_SLOT_8(52),
    ROW_6_SLOT_9(53),

    ROW_7_SLOT_1(54),
    ROW_7_SLOT_2(55),
    ROW_7_SLOT_3(56),
    ROW_7_SLOT_4(57),
    ROW_7_SLOT_5(58),
    ROW_7_SLOT_6(59),
    ROW_7_SLOT_7(60),
    ROW_7_SLOT_8(61),
    ROW_7_SLOT_9(62),

    ROW_8_SLOT_1(63),
    ROW_8_SLOT_2(64),
    ROW_8_SLOT_3(65),
    ROW_8_SLOT_4(66),
    ROW_8_SLOT_5(67),
    ROW_8_SLOT_6(68),
    ROW_8_SLOT_7(69),
    ROW_8_SLOT_8(70),
    ROW_8_SLOT_9(71),

    ROW_9_SLOT_1(72),
    ROW_9_SLOT_2(73),
    ROW_9_SLOT_3(74),
    ROW_9_SLOT_4(75),
    ROW_9_SLOT_5(76),
    ROW_9_SLOT_6(77),
    ROW_9_SLOT_7(78),
    ROW_9_SLOT_8(79),
    ROW_9_SLOT_9(80),

    ROW_10_SLOT_1(81),
    ROW_10_SLOT_2(82),
    ROW_10_SLOT_3(83),
    ROW_10_SLOT_4(84),
    ROW_10_SLOT_5(85),
    ROW_10_SLOT_6(86),
    ROW_10_SLOT_7(87),
    ROW_10_SLOT_8(88),
    ROW_10_SLOT_9(89),

    /**
     * These repeat chest indices: HOTBAR_1 to HOTBAR_9 equal ROW_1 indices 0 to 8, and BOOTS to
     * OFFHAND equal ROW_5_SLOT_1 to ROW_5_SLOT_5 (36 to 40).
     */
    HOTBAR_1(0),
    HOTBAR_2(1),
    HOTBAR_3(2),
    HOTBAR_4(3),
    HOTBAR_5(4),
    HOTBAR_6(5),
    HOTBAR_7(6),
    HOTBAR_8(7),
    HOTBAR_9(8),

    BOOTS(36),
    LEGGINGS(37),
    CHESTPLATE(38),
    HELMET(39),
    OFFHAND(40);


    private final int slot;

    /**
     * Scans values() in declaration order and returns the first match, so a shared index resolves
     * to the ROW_ constant: fromSlot(36) gives ROW_5_SLOT_1, never BOOTS. Indices outside 0 to 89
     * throw.
     */
    public static ChestSlot fromSlot(int slot) {
        for (ChestSlot chestSlot : ChestSlot.values()) {
            if (chestSlot.slot == slot) {
                return chestSlot;
            }
        }
        throw new IllegalArgumentException("No chestslot for slot: " + slot);
    }

    /**
     * Only the lower row bound is checked; of(2, 3) is 9 + 2 = 11.
     */
    public static int of(int row, int column) {
        if (row < 1) throw new IllegalArgumentException("Row must be at least 1");
        if (column < 1 || column > 9) throw new IllegalArgumentException("Column must be between 1 and 9");

        return ((row - 1) * 9) + (column - 1);
    }

    /**
     * Negative values and values below 54 come back unchanged, and 54 or more throws.
     */
    public static int fromRaw(int rawSlot, boolean includePlayerInventory) {
        if (rawSlot < 0) return rawSlot;

        if (includePlayerInventory && rawSlot >= 27 && rawSlot < 54) {
            return rawSlot;
        }

        if (rawSlot < 54) return rawSlot;

        throw new IllegalArgumentException("Invalid slot: " + rawSlot);
    }

    /**
     * Inverse of of(): slot 20 gives row 20 / 9 + 1 = 3 and column 20 % 9 + 1 = 3, while negative
     * slots give (-1, -1).
     */
    public static RowColumn toRowColumn(int slot) {
        if (slot < 0) return new RowColumn(-1, -1);

        int row = (slot / 9) + 1;
        int column = (slot % 9) + 1;

        return new RowColumn(row, column);
    }

    /**
     * Compares in reading order, not as a rectangle, because columns only matter on the first and
     * last rows. So slot 17 (row 2, column 9) lies inside 1,5 to 3,2.
     */
    public static boolean isInRange(int slot, int fromRow, int fromColumn, int toRow, int toColumn) {
        RowColumn rc = toRowColumn(slot);

        if (rc.getRow() < fromRow || rc.getRow() > toRow) return false;
        if (rc.getRow() == fromRow && rc.getColumn() < fromColumn) return false;
        if (rc.getRow() == toRow && rc.getColumn() > toColumn) return false;

        return true;
    }

    /**
     * Lists every index between the corners in reading order, whichever corner comes first. So 1,8
     * to 2,2 gives 7, 8, 9, 10, wrapping across the row end.
     */
    public static int[] getRange(int fromRow, int fromColumn, int toRow, int toColumn) {
        int fromSlot = of(fromRow, fromColumn);
        int toSlot = of(toRow, toColumn);

        int start = Math.min(fromSlot, toSlot);
        int end = Math.max(fromSlot, toSlot);

        int size = end - start + 1;
        int[] slots = new int[size];

        for (int i = 0; i < size; i++) {
            slots[i] = start + i;
        }

        return slots;
    }

    @Getter
    @RequiredArgsConstructor
    public static final class RowColumn {
        private final int row;
        private final int column;
    }
}
