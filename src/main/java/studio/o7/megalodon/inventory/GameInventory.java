/*
 * Contract for a chest menu shown to players: the chained methods that return GameInventory set
 * the title, items, patterns, click handlers and sounds, while open, close and the update methods
 * act on viewers. Methods come in pairs, one taking a GamePlayer and one taking a Bukkit Player
 * with an explicit Localed. Handlers are registered under a String id and later bound to slots by
 * that id, so registration comes before binding.
 */
package studio.o7.megalodon.inventory;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.inventory.item.ItemBuilder;
import studio.o7.megalodon.inventory.item.ItemClickHandler;
import studio.o7.megalodon.inventory.slot.ChestSlot;
import studio.o7.megalodon.inventory.slot.InventoryPattern;
import studio.o7.megalodon.localization.Localed;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;

@NullMarked
public interface GameInventory {

    /**
     * Null is accepted for the title.
     */
    GameInventory title(@Nullable Translation title);

    GameInventory setItem(ChestSlot slot, ItemBuilder item);

    /**
     * Each pattern character maps to an item, and to a map from String keys to the click types
     * they react to.
     */
    GameInventory fillPattern(InventoryPattern pattern, Map<Character, ItemBuilder> items,
                              Map<Character, Map<String, EnumSet<ClickType>>> handlers);

    /**
     * The id is what setSlotHandler refers to.
     */
    GameInventory registerHandler(String id, ItemClickHandler handler);

    GameInventory removeHandler(String id);

    void open(GamePlayer viewer, TagResolver... tags);

    /**
     * For a Bukkit Player, the Localed has to be supplied by the caller.
     */
    void open(Player bukkit, Localed localed, TagResolver... tags);

    void close(Player player, boolean removeFromAll);

    boolean isOpen(Player player);

    void updateItem(GamePlayer player, ChestSlot slot, ItemBuilder item, TagResolver... tags);

    void updateItem(Player bukkit, ChestSlot slot, ItemBuilder item, Localed localed, TagResolver... tags);

    /**
     * Pushes the item to every current viewer, not just one.
     */
    void updateItemForAll(ChestSlot slot, ItemBuilder item, TagResolver... tags);

    /**
     * The two slots are opposite corners of the filled rectangle.
     */
    GameInventory fillArea(ChestSlot corner1, ChestSlot corner2, ItemBuilder item);

    Set<GamePlayer> getViewers();

    ViewMode getViewMode();

    /**
     * Binds a handler id to a slot for the given click types.
     */
    GameInventory setSlotHandler(ChestSlot slot, String handlerId, ClickType... clickTypes);

    GameInventory removeSlotHandler(ChestSlot slot);

    void updateTitle(GamePlayer player, Translation title, TagResolver... tags);

    void updateTitle(Player bukkit, Translation title, Localed localed, TagResolver... tags);

    void updateTitleForAll(Translation title, TagResolver... tags);

    GameInventory openSound(Sound sound);

    GameInventory closeSound(Sound sound);

    GameInventory clickSound(Sound sound);
}
