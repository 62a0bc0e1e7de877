package studio.o7.megalodon.inventory.item;

import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.localization.Localed;
import studio.o7.megalodon.player.GamePlayer;

/**
 * Specialized {@link ItemBuilder} for PLAYER_HEAD items with player support.
 *
 * <p>This builder sets the owning player of the head item when it is built.
 */
@NullMarked
public class PlayerItemBuilder extends ItemBuilder {

    /**
     * Stays null until player(...) is called. While it is null, build produces the head without an
     * owner.
     */
    private @Nullable UUID playerUuid;
    private @Nullable String playerName;

    public PlayerItemBuilder() {
        super();
        // Setting the material in the constructor gives every build a SkullMeta unless a caller
        // later overrides the material.
        material(Material.PLAYER_HEAD);
    }

    /**
     * Sets the player whose head this item should display.
     *
     * @param gamePlayer the GamePlayer
     * @return this builder
     */
    public PlayerItemBuilder player(GamePlayer gamePlayer) {
        // Both values are read once here, so later changes to the GamePlayer are not reflected in
        // the built item.
        this.playerUuid = gamePlayer.uniqueId();
        this.playerName = gamePlayer.username();
        return this;
    }

    /**
     * Sets the player by UUID.
     *
     * @param uuid the player's UUID
     * @param name the player's name
     * @return this builder
     */
    public PlayerItemBuilder player(UUID uuid, String name) {
        this.playerUuid = uuid;
        this.playerName = name;
        return this;
    }

    @Override
    public ItemStack build(GamePlayer gamePlayer, TagResolver... resolvers) {
        // Every build overload funnels into build(Locale), so the skull owner is applied whichever
        // entry point is used.
        return build(gamePlayer::locale, resolvers);
    }

    @Override
    public ItemStack build(Localed localed, TagResolver... resolvers) {
        return this.build(localed.locale(), resolvers);
    }

    @Override
    public ItemStack build(Locale locale, TagResolver... resolvers) {
        ItemStack item = super.build(locale, resolvers);

        // The owner is applied only while the meta is a SkullMeta and a UUID is set. If material()
        // is changed away from PLAYER_HEAD, or no player was given, a plain head or item is
        // returned without error.
        if (item.getItemMeta() instanceof SkullMeta skullMeta && playerUuid != null) {
            // Looking up by UUID also covers players who are not currently online.
            skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(playerUuid));
            // Bukkit's getItemMeta returns a copy, so the edited meta must be written back or the
            // owner is lost.
            item.setItemMeta(skullMeta);
        }

        return item;
    }

    /**
     * Creates a new PlayerItemBuilder pre-configured for a player.
     *
     * @param gamePlayer the player
     * @return the builder
     */
    public static PlayerItemBuilder of(GamePlayer gamePlayer) {
        return new PlayerItemBuilder().player(gamePlayer);
    }

    /**
     * Creates a new PlayerItemBuilder pre-configured for a player.
     *
     * @param uuid the player UUID
     * @param name the player name
     * @return the builder
     */
    public static PlayerItemBuilder of(UUID uuid, String name) {
        return new PlayerItemBuilder().player(uuid, name);
    }
}
