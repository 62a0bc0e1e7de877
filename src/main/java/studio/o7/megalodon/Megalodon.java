package studio.o7.megalodon;

import com.google.gson.Gson;

import gentle.Optional;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.KeyPattern;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.adventure.MiniMessageProvider;
import studio.o7.megalodon.adventure.Namespaced;
import studio.o7.megalodon.border.CircularBorder;
import studio.o7.megalodon.border.SquareBorder;
import studio.o7.megalodon.border.YAxisBorder;
import studio.o7.megalodon.bossbar.GameBossBar;
import studio.o7.megalodon.bossbar.GameStaticBossBar;
import studio.o7.megalodon.box.GameBoxRegistry;
import studio.o7.megalodon.chat.MessageFilter;
import studio.o7.megalodon.config.ConfigRegistry;
import studio.o7.megalodon.config.Configuration;
import studio.o7.megalodon.gson.TypeAdapter;
import studio.o7.megalodon.inventory.GameInventory;
import studio.o7.megalodon.inventory.ViewMode;
import studio.o7.megalodon.inventory.pagination.PaginatedInventory;
import studio.o7.megalodon.localization.Translations;
import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.player.GamePlayerRegistry;
import studio.o7.megalodon.plugin.Unsafe;
import studio.o7.megalodon.registry.GameRegistry;
import studio.o7.megalodon.server.GameServer;
import studio.o7.megalodon.shapes.GameShapeManager;
import studio.o7.megalodon.state.GameStateRegistry;
import studio.o7.megalodon.store.StoreRuntime;
import studio.o7.megalodon.team.GameTeamRegistry;
import studio.o7.megalodon.theme.Theme;

/**
 * Per-plugin entry point to the library; its namespace from Namespaced is the one used to build
 * keys, such as config keys.
 */
@NullMarked
public interface Megalodon extends Namespaced {

    /**
     * Resolves the instance bound to the given plugin; the lookup itself lives in Unsafe.
     */
    static Megalodon get(Plugin plugin) {
        return Unsafe.instance().get(plugin);
    }

    /**
     * Same lookup by plugin name, for callers that hold no Plugin reference.
     */
    static Megalodon get(String pluginName) {
        return Unsafe.instance().get(pluginName);
    }

    <T extends GameRegistry> T registry(@NonNull Class<T> registryClass);

    /**
     * Looks a registry up by the root string it was registered under rather than by its class.
     */
    GameRegistry registry(@NonNull String registryRoot);

    <T extends GameRegistry> T register(@NonNull T registry);

    <T extends GameRegistry> T register(@NonNull T registry, @NonNull String root);

    void shutdown();

    /**
     * Create a new boss bar.
     *
     * @param title       the translatable title
     * @param key         the {@link Key}
     * @param barColor    the {@link Key} of {@link BarColor} to display
     * @param barStyle    the {@link Key} of {@link BarStyle} to display
     * @return the {@link GameBossBar} created
     */
    @ApiStatus.Experimental
    GameBossBar createBossBar(Key title, Key key, Key barColor, Key barStyle);

    /**
     * Create a simple new boss bar.
     *
     * @param title       the translatable title
     * @param key         the {@link String} to build the namespace {@link Key}
     * @param barColor    the {@link Key} of {@link BarColor} to display
     * @param barStyle    the {@link Key} of {@link BarStyle} to display
     * @return the {@link GameBossBar} created
     */
    @ApiStatus.Experimental
    GameBossBar createBossBar(String title, Key key, Key barColor, Key barStyle);

    /**
     * Get an existing boss bar
     *
     * @param key         the key of the boss bar
     * @return the {@link GameBossBar} or {@link Optional#empty()} if not found
     */
    @ApiStatus.Experimental
    Optional<GameBossBar> getBossBar(Key key);

    /**
     * Get an existing boss bar
     *
     * @param key         the key of the boss bar
     * @return the {@link GameBossBar} or {@link Optional#empty()} if not found
     */
    @ApiStatus.Experimental
    Optional<GameBossBar> getBossBar(String key);

    /**
     * Load a saved boss bar
     *
     * @param key         the namespace key of the saved boss bar
     * @return the {@link GameStaticBossBar} loaded
     */
    @ApiStatus.Experimental
    GameStaticBossBar loadBossBar(Key key);

    /**
     * Load a saved boss bar
     *
     * @param key         the namespace key of the saved boss bar
     * @return the {@link GameStaticBossBar} loaded
     */
    @ApiStatus.Experimental
    GameStaticBossBar loadBossBar(String key);

    /**
     * Resolved through registry(Class) on every call; the player helpers below all go through it.
     */
    default GamePlayerRegistry playerRegistry() {
        return registry(GamePlayerRegistry.class);
    }

    /**
     * Alias of playerRegistry(), marked for removal, so new code should call that instead.
     */
    @Deprecated(forRemoval = true)
    default GamePlayerRegistry getGamePlayerManager() {
        return playerRegistry();
    }

    /**
     * Searches online players only; absence is an empty Optional, never null.
     */
    default Optional<GamePlayer> getPlayer(UUID uuid) {
        return playerRegistry().onlinePlayer(uuid);
    }

    /**
     * Name variant of the UUID lookup; how names are matched is left to the registry.
     */
    default Optional<GamePlayer> getPlayer(String name) {
        return playerRegistry().onlinePlayer(name);
    }

    /**
     * Unlike the UUID and name variants this returns no Optional, so the registry must always
     * yield a GamePlayer for a given Player.
     */
    default GamePlayer getPlayer(Player player) {
        return playerRegistry().onlinePlayer(player);
    }

    /**
     * Alias of getOnlinePlayers(), marked for removal; both return the same registry call.
     */
    @Deprecated(forRemoval = true)
    default Collection<GamePlayer> getPlayers() {
        return playerRegistry().onlinePlayers();
    }

    default Collection<GamePlayer> getOnlinePlayers() {
        return playerRegistry().onlinePlayers();
    }

    /**
     * Create a Y axis controlled border.
     *
     * @param world          the non-null {@link World} the border should affect!
     * @param startMinY      the initial minimum Y of the border
     * @param startMaxY      the initial maximum Y of the border
     * @param waitingTime    the time BEFORE the border starts to move
     * @param waitingTU      the {@link TimeUnit} of the waiting time
     * @param closingTime    the time the border should take to move entirely
     * @param closingTU      the {@link TimeUnit} of the closing time
     * @param minClosedSize  the minimum size to reduce the border, while moving, to.
     * @param outsideDamage  the damage players will take outside the border.
     * @return the created border
     */
    @ApiStatus.Experimental
    YAxisBorder createYAxisBorder(
            World world,
            double startMinY,
            double startMaxY,
            long waitingTime,
            TimeUnit waitingTU,
            long closingTime,
            TimeUnit closingTU,
            double minClosedSize,
            double outsideDamage
    );

    /**
     * Create a square border.
     *
     * @param world          the non-null {@link World} the border should affect!
     * @param location       the {@link Location} center to expand the border
     * @param startSize      the initial size of the border - length of the square in blocks (x1 x2, z1 z2)
     * @param waitingTime    the time BEFORE the border starts to move
     * @param waitingTU      the {@link TimeUnit} of the waiting time
     * @param closingTime    the time the border should take to move entirely
     * @param closingTU      the {@link TimeUnit} of the closing time
     * @param minClosedSize  the minimum size to reduce the border, while moving, to.
     * @param outsideDamage  the damage players will take outside the border.
     * @return the created border
     */
    @ApiStatus.Experimental
    SquareBorder createSquareBorder(
            World world,
            Location location,
            double startSize,
            long waitingTime, TimeUnit waitingTU,
            long closingTime, TimeUnit closingTU,
            double minClosedSize,
            double outsideDamage
    );

    /**
     * Create a circular border.
     *
     * @param world          the non-null {@link World} the border should affect!
     * @param location       the {@link Location} center to expand the border
     * @param startRadius    the initial radius of the border, unit = block
     * @param waitingTime    the time BEFORE the border starts to move
     * @param waitingTU      the {@link TimeUnit} of the waiting time
     * @param closingTime    the time the border should take to move entirely
     * @param closingTU      the {@link TimeUnit} of the closing time
     * @param minClosedSize  the minimum size to reduce the border, while moving, to.
     * @param outsideDamage  the damage players will take outside the border.
     * @return the created border
     */
    @ApiStatus.Experimental
    CircularBorder createCircularBorder(
            World world,
            Location location,
            double startRadius,
            long waitingTime,
            TimeUnit waitingTU,
            long closingTime,
            TimeUnit closingTU,
            double minClosedSize,
            double outsideDamage
    );

    /**
     * Experimental like the border, boss bar and server methods, so its signature may still
     * change.
     */
    @ApiStatus.Experimental
    GameShapeManager getGameShapeManager();

    @ApiStatus.Experimental
    MessageFilter getMessageFilter();

    /**
     * Get the server this plugin is running on.
     *
     * @return the {@link GameServer} this instance is running on
     */
    @ApiStatus.Experimental
    GameServer getThisServer();

    /**
     * Get a specific server using megalodon.
     *
     * @param namespace the namespace of the server
     * @return the server or {@link Optional#empty()} if not found.
     */
    @ApiStatus.Experimental
    Optional<GameServer> getServer(String namespace);

    Translations translations();

    Theme theme();

    /**
     * The plugin this instance belongs to, as opposed to libraryPlugin() below.
     */
    Plugin plugin();

    Plugin libraryPlugin();

    /**
     * Resolved through registry(Class) on each call, unlike teamRegistry() and configRegistry(),
     * which the implementation supplies directly.
     */
    default GameBoxRegistry boxRegistry() {
        return registry(GameBoxRegistry.class);
    }

    /**
     * Same class-based lookup as boxRegistry().
     */
    default GameStateRegistry stateRegistry() {
        return registry(GameStateRegistry.class);
    }

    GameTeamRegistry teamRegistry();

    ConfigRegistry configRegistry();

    /**
     * Get a configuration or an empty {@link Configuration}
     *
     * @param subNamespace the subnamespace to search for
     * @return {@link Configuration}
     */
    default Configuration configOrEmpty(@KeyPattern.Value String subNamespace) {
        // The argument becomes the value part of a key in this instance's namespace, e.g.
        // namespace "game" with "lobby" gives game:lobby. A missing config yields an empty
        // Configuration, not null.
        return configRegistry().getConfigOrEmpty(withValue(subNamespace));
    }

    /**
     * Get a configuration, if present
     *
     * @param subNamespace the subnamespace to search for
     * @return the {@link Configuration} or {@link Optional#empty()} if not found
     */
    default Optional<Configuration> config(@KeyPattern.Value String subNamespace) {
        // Unlike configOrEmpty, this passes this instance and the raw string and leaves key
        // building to the registry; a missing config is an empty Optional.
        return configRegistry().getConfig(this, subNamespace);
    }

    /**
     * Binds an adapter to the given type. Neither argument may be null.
     */
    void setTypeAdapter(@NonNull Type type, @NonNull TypeAdapter<?> typeAdapter);

    Gson gson();

    MiniMessageProvider minimessageProvider();

    /**
     * Create an inventory with a size between 1 and 54 (included)
     *
     * @param size the size of the inventory
     * @return the {@link GameInventory} created
     */
    GameInventory createInventory(int size);

    /**
     * Create a shared inventory with a size between 1 and 54 (included)
     *
     * @param size the size of the inventory
     * @return the {@link GameInventory} created
     */
    GameInventory createSharedInventory(int size);

    /**
     * Create a paginated inventory which contains an array of elements presented in an {@link GamePlayer} inventory
     *
     * @param elementSize the size of the 1D array containing 9 * elementSize rows, where elementSize is the number of rows where elements are set.
     *                    Must be between 1 and 6.
     * @return the {@link PaginatedInventory} created
     */
    <T> PaginatedInventory<T> createPaginatedInventory(int elementSize);

    /**
     * Create a shared paginated inventory which contains an array of elements presented in an {@link GamePlayer} inventory
     *
     * @param elementSize the size of the 1D array containing 9 * elementSize rows, where elementSize is the number of rows where elements are set.
     *                    Must be between 1 and 6.
     * @return the {@link PaginatedInventory} created
     */
    <T> PaginatedInventory<T> createSharedPaginatedInventory(int elementSize);

    /**
     * Create a paginated inventory which contains an array of elements presented in an {@link GamePlayer} inventory
     *
     * @param elementSize the size of the 1D array containing 9 * elementSize rows, where elementSize is the number of rows where elements are set.
     *                    Must be between 1 and 6.
     * @param viewMode    the view mode
     * @return the {@link PaginatedInventory} created
     */
    <T> PaginatedInventory<T> createPaginatedInventory(int elementSize, ViewMode viewMode);

    /**
     * Never null.
     */
    @NonNull
    StoreRuntime storeRuntime();

}
