package studio.o7.megalodon.inventory.slot;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import org.bukkit.event.inventory.ClickType;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.inventory.item.ItemBuilder;

/**
 * Represents a pattern-based inventory configuration using a 2D character grid.
 * <p>
 * Each character in the pattern maps to an item builder, allowing for
 * visual inventory layouts understandable at a glance. This system uses exactly
 * <b>one char per slot</b> for maximum clarity and simplicity.
 * </p>
 */
@NullMarked
public final class InventoryPattern {

    private final String pattern;
    private final int rows;

    /**
     * Creates an inventory pattern from a multi-line string.
     * <p>
     * Each line represents a row in the inventory.
     * Each character represents a slot in that row.
     * </p>
     *
     * @param pattern the pattern string (newline separated rows)
     */
    public InventoryPattern(String pattern) {
        this.pattern = pattern;
        // String.split drops trailing empty strings, so a final newline adds no row.
        String[] lines = pattern.split("\n");
        this.rows = lines.length;

        // Patterns are limited to 6 rows of 9, so every parsed index stays within 0 to 53 and
        // resolves through ChestSlot.fromSlot.
        if (rows > 6) {
            throw new IllegalArgumentException("Pattern cannot have more than 6 rows");
        }

        // Validate each line (max 9 characters)
        for (String line : lines) {
            if (line.length() > 9) {
                throw new IllegalArgumentException("Pattern line cannot have more than 9 characters");
            }
        }
    }

    /**
     * Parses the pattern and returns a map of slot indices to characters.
     * <p>
     * Each character in the pattern maps to exactly one slot.
     * Spaces are treated as empty slots (not mapped).
     * </p>
     *
     * @return map of slot indices to characters
     */
    public Map<Integer, Character> parse() {
        Map<Integer, Character> slotMap = new HashMap<>();
        String[] lines = pattern.split("\n");

        for (int row = 0; row < lines.length; row++) {
            String line = lines[row];

            for (int col = 0; col < line.length(); col++) {
                char ch = line.charAt(col);

                // Skip spaces (empty slots)
                if (ch == ' ') {
                    continue;
                }

                // Each row is 9 slots wide regardless of line length, so shorter lines leave the
                // rest of their row unmapped. Row 1, column 8 gives slot 17.
                int slot = row * 9 + col;
                // Every character except a space is mapped, including characters that have no item
                // in apply.
                slotMap.put(slot, ch);
            }
        }

        return slotMap;
    }

    /**
     * Applies the pattern to an inventory using the provided items and item setter.
     * <p>
     * The click handlers given in the actions map are registered on the matching ItemBuilders.
     * The item setter is used to place items in the inventory at specific slots.
     * </p>
     *
     * @param inventory the inventory to apply the pattern to
     * @param items map of characters to item builders
     * @param actions map of characters to handler IDs and their click types
     * @param itemSetter callback to set items in the inventory
     * @param <T> the inventory type
     */
    public <T> void apply(
            @NonNull T inventory,
            Map<Character, ItemBuilder> items,
            Map<Character, Map<String, EnumSet<ClickType>>> actions,
            ItemSetter<T> itemSetter
    ) {
        Map<Integer, Character> slotMap = parse();

        // HashMap iteration order is unspecified, so itemSetter is called for slots in no fixed
        // order.
        for (Map.Entry<Integer, Character> entry : slotMap.entrySet()) {
            int slot = entry.getKey();
            char ch = entry.getValue();

            ItemBuilder item = items.get(ch);
            // Characters missing from items are skipped silently, and their action entries are
            // ignored.
            if (item != null) {
                Map<String, EnumSet<ClickType>> charActions = actions.get(ch);
                if (charActions != null) {
                    for (var actionEntry : charActions.entrySet()) {
                        // Every slot sharing this character gets the same builder instance, so
                        // onClick runs on it once per such slot.
                        item.onClick(actionEntry.getKey(), actionEntry.getValue().toArray(new ClickType[0]));
                    }
                }

                // Slots 0 to 8 resolve to ROW_1_ constants, never HOTBAR_, because fromSlot
                // returns the first match.
                itemSetter.setItem(inventory, ChestSlot.fromSlot(slot), item);
            }
        }
    }

    /**
     * Creates a pattern from a multi-line string.
     *
     * @param pattern the pattern string
     * @return the inventory pattern
     */
    public static InventoryPattern of(String pattern) {
        return new InventoryPattern(pattern);
    }

    /**
     * Standard border pattern for inventories.
     */
    public static final InventoryPattern BORDER_PATTERN = InventoryPattern.of(
            "#########\n" +
            "#       #\n" +
            "#       #\n" +
            "#       #\n" +
            "#       #\n" +
            "#########"
    );

    /**
     * Functional interface for setting items in an inventory.
     *
     * @param <T> the inventory type
     */
    @FunctionalInterface
    public interface ItemSetter<T> {
        void setItem(T inventory, ChestSlot slot, ItemBuilder item);
    }
}
