/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/**
 * An inventory as one player sees it open, with its title.
 */
public record InventoryView(Inventory topInventory, Player player, Component title) {

    public Inventory getTopInventory() {
        return topInventory;
    }

    public Player getPlayer() {
        return player;
    }
}
