/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.inventory;

/**
 * Something that owns an inventory.
 */
public interface InventoryHolder {

    Inventory getInventory();
}
