/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.entity;

import java.util.Locale;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * A joined player; an Adventure audience for messages, titles, sounds and boss bars.
 */
public interface Player extends OfflinePlayer, Audience {

    /**
     * The locale the client reports.
     */
    Locale locale();

    Component displayName();

    void displayName(Component displayName);

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    InventoryView openInventory(Inventory inventory);

    /**
     * The open inventory, or null when the player has none open.
     */
    InventoryView getOpenInventory();

    void closeInventory();

    AdvancementProgress getAdvancementProgress(Advancement advancement);
}
