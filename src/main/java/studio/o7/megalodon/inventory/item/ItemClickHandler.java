package studio.o7.megalodon.inventory.item;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.inventory.slot.ChestSlot;
import studio.o7.megalodon.player.GamePlayer;

/**
 * Functional interface for handling item clicks.
 */
@NullMarked
@FunctionalInterface
public interface ItemClickHandler {
    /**
     * Handles a click on a game item.
     * 
     * @param gamePlayer     the player who clicked
     * @param bukkitPlayer   the bukkit player instance
     * @param event          the inventory click event
     * @param clickType      the type of click
     * @param clickedItem    the item that was clicked
     * @param slot           the slot that was clicked
     * @param updateCallback callback to update the item in the inventory
     */
    void handle(
            GamePlayer gamePlayer,
            Player bukkitPlayer,
            InventoryClickEvent event,
            ClickType clickType,
            ItemBuilder clickedItem,
            ChestSlot slot,
            Consumer<ItemBuilder> updateCallback);
}
