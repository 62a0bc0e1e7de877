/* Stand-in host (Paper cannot be had here): does the server's part for the project's tests and start command. */
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A chest inventory with a holder, a size and a title.
 */
public final class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;
    final List<Player> viewers = new CopyOnWriteArrayList<>();

    StandInInventory(InventoryHolder holder, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 from 9 to 54, not " + size);
        }
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    /**
     * Paper's Inventory interface has no title method, since the title belongs to the
     * InventoryView; this stub keeps the title on the inventory so a player's opened view can take
     * it from there.
     */
    public Component title() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public synchronized ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public synchronized void setItem(int slot, ItemStack item) {
        items[slot] = item == null ? null : item.clone();
    }

    @Override
    public synchronized void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public List<Player> getViewers() {
        return List.copyOf(viewers);
    }
}
