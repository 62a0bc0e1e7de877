/*
 * Gathers one plugin's state in the library: registries keyed by root, boss bars by key, Gson type
 * adapters, the theme and a store runtime, while servers, teams, configuration, MiniMessage and
 * the work pool come from the library plugin. Registries are also hooked up as Bukkit listeners
 * under the plugin. Adding a type adapter rebuilds the Gson, which the store runtime reads through
 * a supplier. The theme is settled once on first use, and shutdown stops the plugin's listeners
 * and tasks, shuts down the store runtime and has the library forget the instance.
 */
package studio.o7.megalodon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gentle.Optional;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;

import lombok.Getter;
import lombok.NonNull;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.adventure.MiniMessageProvider;
import studio.o7.megalodon.border.CircularBorder;
import studio.o7.megalodon.border.SimpleCircularBorder;
import studio.o7.megalodon.border.SimpleSquareBorder;
import studio.o7.megalodon.border.SimpleYAxisBorder;
import studio.o7.megalodon.border.SquareBorder;
import studio.o7.megalodon.border.YAxisBorder;
import studio.o7.megalodon.bossbar.GameBossBar;
import studio.o7.megalodon.bossbar.GameStaticBossBar;
import studio.o7.megalodon.bossbar.SimpleGameBossBar;
import studio.o7.megalodon.chat.MessageFilter;
import studio.o7.megalodon.chat.SimpleMessageFilter;
import studio.o7.megalodon.config.ConfigRegistry;
import studio.o7.megalodon.gson.TypeAdapter;
import studio.o7.megalodon.inventory.GameInventory;
import studio.o7.megalodon.inventory.SimpleGameInventory;
import studio.o7.megalodon.inventory.ViewMode;
import studio.o7.megalodon.inventory.pagination.PaginatedInventory;
import studio.o7.megalodon.inventory.pagination.SimplePaginatedInventory;
import studio.o7.megalodon.localization.SimpleTranslations;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.localization.Translations;
import studio.o7.megalodon.plugin.MegalodonPlugin;
import studio.o7.megalodon.registry.GameRegistry;
import studio.o7.megalodon.registry.Namespace;
import studio.o7.megalodon.server.GameServer;
import studio.o7.megalodon.shapes.GameShapeManager;
import studio.o7.megalodon.shapes.SimpleGameShapeManager;
import studio.o7.megalodon.store.SimpleStoreRuntime;
import studio.o7.megalodon.store.StoreRuntime;
import studio.o7.megalodon.team.GameTeamRegistry;
import studio.o7.megalodon.theme.Theme;
import studio.o7.megalodon.theme.events.ThemeSetupEvent;
import studio.o7.megalodon.utils.EventUtils;

/**
 * The instance one plugin gets from {@link Megalodon#get(Plugin)}; its namespace is the plugin's
 * name in lower case.
 */
@NullMarked
public final class SimpleMegalodon implements Megalodon {

    /**
     * The plugin this instance serves; listeners, scheduled tasks and shutdown all work under it.
     */
    private final Plugin plugin;
    /**
     * Library plugin: the source of the server, team and config registries, the default theme, the
     * MiniMessage provider and the work pool.
     */
    private final MegalodonPlugin library;
    private final String namespace;
    /**
     * Registries by root, kept in insertion order; a later put under the same root replaces the
     * earlier registry. The map is synchronized per call only, so walking one of its views needs a
     * lock on it, as registry(Class) takes.
     */
    private final Map<String, GameRegistry> registries = Object2ObjectMaps.synchronize(new Object2ObjectLinkedOpenHashMap<>());
    /**
     * Every adapter set so far, by type; setTypeAdapter replays the whole map into each new Gson.
     */
    private final Map<Type, TypeAdapter<?>> typeAdapters = Object2ObjectMaps.synchronize(new Object2ObjectLinkedOpenHashMap<>());
    private final Translations translations;
    /**
     * Boss bars made by createBossBar, by key; a second bar with the same key replaces the first
     * here.
     */
    private final Map<Key, GameBossBar> bossBars = Object2ObjectMaps.synchronize(new Object2ObjectLinkedOpenHashMap<>());
    /**
     * Volatile so a Gson swapped in by setTypeAdapter is seen by every thread; it starts with no
     * adapters.
     */
    private volatile Gson gson = new Gson();
    /**
     * Null until theme() settles it; nothing here clears it afterwards.
     */
    private volatile @Nullable Theme theme;
    /**
     * The store runtime gets the supplier this::gson, which yields the Gson current at each call
     * rather than the one present at construction.
     */
    private final StoreRuntime storeRuntime = new SimpleStoreRuntime(this::gson, SimpleStoreRuntime.backend());
    /**
     * Lombok's lazy getter builds the manager once, on the first call, even under concurrent
     * calls; the message filter below is made the same way.
     */
    @Getter(lazy = true)
    private final GameShapeManager gameShapeManager = new SimpleGameShapeManager(this);
    @Getter(lazy = true)
    private final MessageFilter messageFilter = new SimpleMessageFilter();

    public SimpleMegalodon(@NonNull Plugin plugin, @NonNull MegalodonPlugin library) {
        this.plugin = plugin;
        this.library = library;
        // Locale.ROOT keeps lower-casing independent of the server's default locale; a plugin
        // named MyGame gets the namespace mygame.
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        this.translations = new SimpleTranslations(this);
    }

    @Override
    public String namespace() {
        return this.namespace;
    }

    @Override
    public Plugin associatedPlugin() {
        return this.plugin;
    }

    @Override
    public Plugin plugin() {
        return this.plugin;
    }

    @Override
    public Plugin libraryPlugin() {
        return this.library;
    }

    /**
     * Scans registries in insertion order and returns the first that is an instance of the class,
     * so a subclass registered earlier wins over an exact match registered later; throws
     * IllegalArgumentException when none fits.
     */
    @Override
    public <T extends GameRegistry> T registry(@NonNull Class<T> registryClass) {
        synchronized (this.registries) {
            return this.registries.values().stream()
                    .filter(registryClass::isInstance)
                    .map(registryClass::cast)
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No registry of " + registryClass.getName() + " in " + this.namespace));
        }
    }

    @Override
    public GameRegistry registry(@NonNull String registryRoot) {
        final GameRegistry registry = this.registries.get(registryRoot);
        if (registry == null) throw new IllegalArgumentException("No registry under " + registryRoot + " in " + this.namespace);
        return registry;
    }

    /**
     * The root comes from the {@link Namespace} annotation of the registry's class, a superclass
     * or one of their interfaces.
     */
    @Override
    public <T extends GameRegistry> T register(@NonNull T registry) {
        // If no annotation is found, root throws IllegalStateException before anything is stored.
        return this.register(registry, root(registry.getClass()));
    }

    @Override
    public <T extends GameRegistry> T register(@NonNull T registry, @NonNull String root) {
        this.registries.put(root, registry);
        // Being a Bukkit listener of this plugin, the registry loses its handlers when shutdown
        // calls unregisterAll.
        Bukkit.getPluginManager().registerEvents(registry, this.plugin);
        return registry;
    }

    /**
     * Adds a registry shared by every instance; the megalodon plugin listens for it.
     */
    public void share(@NonNull GameRegistry registry) {
        // Unlike register, no listener is registered under this plugin and the root always comes
        // from the annotation.
        this.registries.put(root(registry.getClass()), registry);
    }

    /**
     * Checks the class, then the interfaces it declares directly, then moves to the superclass;
     * interfaces of interfaces are never looked at. For Foo extends Base implements Marked, with
     * only Base and Marked annotated, Marked's namespace is taken because Foo's interfaces come
     * before Base.
     */
    private static String root(Class<?> type) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            if (current.isAnnotationPresent(Namespace.class)) return current.getAnnotation(Namespace.class).namespace();
            for (Class<?> face : current.getInterfaces()) {
                if (face.isAnnotationPresent(Namespace.class)) return face.getAnnotation(Namespace.class).namespace();
            }
        }
        throw new IllegalStateException(type + " missing namespace annotation");
    }

    @Override
    public void shutdown() {
        // Listeners and timers of the plugin, including every border's tick, are stopped before
        // the store runtime is shut down and the library drops the instance.
        HandlerList.unregisterAll(this.plugin);
        Bukkit.getScheduler().cancelTasks(this.plugin);
        this.storeRuntime.shutdown();
        this.library.forget(this);
    }

    @Override
    public GameBossBar createBossBar(@NonNull Key title, @NonNull Key key, @NonNull Key barColor, @NonNull Key barStyle) {
        // The title key is rendered per viewer locale; colour and style come from the keys'
        // values, so a key whose value is red gives BarColor.RED. Bars start full, at progress 1.
        return this.keep(new SimpleGameBossBar(key, Translation.of(title)::component, barColor.value(), barStyle.value(), 1));
    }

    /**
     * The title is MiniMessage, rendered with the global and theme resolvers and the bar's own.
     */
    @Override
    public GameBossBar createBossBar(@NonNull String title, @NonNull Key key, @NonNull Key barColor, @NonNull Key barStyle) {
        // The provider is fetched once here, but the theme resolver is looked up on every render,
        // so the first render may set up the theme.
        final MiniMessageProvider provider = this.minimessageProvider();
        return this.keep(new SimpleGameBossBar(key, (locale, resolver) -> provider.miniMessage().deserialize(title,
                TagResolver.resolver(provider.globalTagResolver(), this.theme().getResolver(), resolver)), barColor.value(), barStyle.value(), 1));
    }

    private GameBossBar keep(GameBossBar bossBar) {
        this.bossBars.put(bossBar.key(), bossBar);
        return bossBar;
    }

    @Override
    public Optional<GameBossBar> getBossBar(@NonNull Key key) {
        // Empty when no bar was created under that key; bars from loadBossBar are not stored here.
        return Optional.maybe(this.bossBars.get(key));
    }

    @Override
    public Optional<GameBossBar> getBossBar(@NonNull String key) {
        // The string becomes a key through withValue before the lookup.
        return this.getBossBar(this.withValue(key));
    }

    @Override
    public GameStaticBossBar loadBossBar(@NonNull Key key) {
        // Reads the configuration of the instance named by the key's namespace, which need not be
        // this one; the loaded bar is not kept in the boss-bar map.
        return SimpleGameBossBar.load(Megalodon.get(key.namespace()), key.value());
    }

    @Override
    public GameStaticBossBar loadBossBar(@NonNull String key) {
        return SimpleGameBossBar.load(this, key);
    }

    /**
     * Each border starts ticking at once under this plugin, so shutdown's cancelTasks stops it.
     */
    @Override
    public YAxisBorder createYAxisBorder(World world, double startMinY, double startMaxY, long waitingTime, TimeUnit waitingTU,
                                         long closingTime, TimeUnit closingTU, double minClosedSize, double outsideDamage) {
        return new SimpleYAxisBorder(this, world, startMinY, startMaxY, waitingTime, waitingTU, closingTime, closingTU, minClosedSize, outsideDamage);
    }

    @Override
    public SquareBorder createSquareBorder(World world, Location location, double startSize, long waitingTime, TimeUnit waitingTU,
                                           long closingTime, TimeUnit closingTU, double minClosedSize, double outsideDamage) {
        return new SimpleSquareBorder(this, world, location, startSize, waitingTime, waitingTU, closingTime, closingTU, minClosedSize, outsideDamage);
    }

    @Override
    public CircularBorder createCircularBorder(World world, Location location, double startRadius, long waitingTime,
                                               TimeUnit waitingTU, long closingTime, TimeUnit closingTU,
                                               double minClosedSize, double outsideDamage) {
        return new SimpleCircularBorder(this, world, location, startRadius, waitingTime, waitingTU, closingTime, closingTU, minClosedSize, outsideDamage);
    }

    @Override
    public GameServer getThisServer() {
        return this.library.serverRegistry().getThisServer();
    }

    @Override
    public Optional<GameServer> getServer(String namespace) {
        // Converts the registry's optional into the gentle Optional, empty when no server has that
        // namespace.
        return Optional.maybe(this.library.serverRegistry().getServer(namespace).orElse(null));
    }

    @Override
    public Translations translations() {
        return this.translations;
    }

    /**
     * Set up on first use: a {@link ThemeSetupEvent} lets a listener supply the theme, else the
     * default theme is taken. Off the main thread the caller fires the event itself, so no
     * work-pool thread waits on the pool for it.
     */
    @Override
    public Theme theme() {
        // After setup a single volatile read serves every call; before it, a call on the main
        // thread blocks in join until a pool thread has run the setup.
        final Theme current = this.theme;
        if (current != null) return current;
        // The setup event is asynchronous: the main thread hands it to the work pool.
        if (Bukkit.isPrimaryThread()) return CompletableFuture.supplyAsync(this::theme, this.library.workPool()).join();
        // A setup listener rendering through this instance gets the default theme.
        if (Thread.holdsLock(this)) return this.library.theme();
        // Double-checked: a thread that waited for the lock finds the theme another thread set and
        // returns it without firing the event again. If no listener supplies a theme, the library
        // default is kept for good.
        synchronized (this) {
            if (this.theme == null) {
                final ThemeSetupEvent event = new ThemeSetupEvent(this, null);
                EventUtils.callEvent(event);
                this.theme = event.getTheme().orElse(this.library.theme());
            }
            return this.theme;
        }
    }

    @Override
    public GameTeamRegistry teamRegistry() {
        return this.library.teamRegistry();
    }

    @Override
    public ConfigRegistry configRegistry() {
        return this.library.configRegistry();
    }

    /**
     * Rebuilds the instance's Gson with every adapter set so far.
     */
    @Override
    public void setTypeAdapter(@NonNull Type type, @NonNull TypeAdapter<?> typeAdapter) {
        // The whole map is replayed into a fresh builder, so a second adapter for the same type
        // replaces the first and the new Gson carries every adapter. The lock keeps two concurrent
        // calls from publishing a Gson that misses the other's adapter.
        synchronized (this.typeAdapters) {
            this.typeAdapters.put(type, typeAdapter);
            final GsonBuilder builder = new GsonBuilder();
            this.typeAdapters.forEach(builder::registerTypeAdapter);
            this.gson = builder.create();
        }
    }

    @Override
    public Gson gson() {
        return this.gson;
    }

    @Override
    public MiniMessageProvider minimessageProvider() {
        return this.library.miniMessageProvider();
    }

    /**
     * Sizes pass straight to SimpleGameInventory; the plain factories use ViewMode.PRIVATE and the
     * shared ones ViewMode.SHARED.
     */
    @Override
    public GameInventory createInventory(int size) {
        return new SimpleGameInventory(this, size, ViewMode.PRIVATE);
    }

    @Override
    public GameInventory createSharedInventory(int size) {
        return new SimpleGameInventory(this, size, ViewMode.SHARED);
    }

    @Override
    public <T> PaginatedInventory<T> createPaginatedInventory(int elementSize) {
        return new SimplePaginatedInventory<>(this, elementSize, ViewMode.PRIVATE);
    }

    @Override
    public <T> PaginatedInventory<T> createSharedPaginatedInventory(int elementSize) {
        return new SimplePaginatedInventory<>(this, elementSize, ViewMode.SHARED);
    }

    @Override
    public <T> PaginatedInventory<T> createPaginatedInventory(int elementSize, ViewMode viewMode) {
        return new SimplePaginatedInventory<>(this, elementSize, viewMode);
    }

    @Override
    public StoreRuntime storeRuntime() {
        return this.storeRuntime;
    }
}
