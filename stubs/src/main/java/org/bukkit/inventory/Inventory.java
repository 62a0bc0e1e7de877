/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Slots holding item stacks.
 */
public interface Inventory {

    int getSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    void clear();

    InventoryHolder getHolder();

    /**
     * The players who have this inventory open.
     */
    List<Player> getViewers();
}
