/*
 * Builds the shared services when enabled and hands each plugin its own lazily made
 * SimpleMegalodon. onEnable registers itself with Unsafe, starts a fork-join work pool and a
 * cached I/O pool, wires the player registry to server events, builds the shared registries and
 * only then asks for its own instance. get(Plugin) creates an instance under the lock on first
 * request and shares the player, state and box registries into it; forget drops one again.
 * onDisable fires the stop event, shuts the server registry and every instance, and then stops the
 * pools.
 */
package studio.o7.megalodon.plugin;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.SimpleMegalodon;
import studio.o7.megalodon.adventure.MiniMessageProvider;
import studio.o7.megalodon.adventure.SimpleMiniMessageProvider;
import studio.o7.megalodon.box.SimpleGameBoxRegistry;
import studio.o7.megalodon.config.ConfigRegistry;
import studio.o7.megalodon.config.SimpleConfigRegistry;
import studio.o7.megalodon.countdown.GameCountdownRegistry;
import studio.o7.megalodon.countdown.SimpleGameCountdownRegistry;
import studio.o7.megalodon.events.GameServerReadyEvent;
import studio.o7.megalodon.events.GameServerStopEvent;
import studio.o7.megalodon.gc.events.FlushGarbageEvent;
import studio.o7.megalodon.inventory.SimpleGameInventory;
import studio.o7.megalodon.player.SimpleGamePlayerRegistry;
import studio.o7.megalodon.server.GameServerRegistry;
import studio.o7.megalodon.server.SimpleGameServerRegistry;
import studio.o7.megalodon.state.PredefinedStates;
import studio.o7.megalodon.state.SimpleGameStateRegistry;
import studio.o7.megalodon.team.GameTeamRegistry;
import studio.o7.megalodon.team.SimpleGameTeamRegistry;
import studio.o7.megalodon.theme.SimpleTheme;
import studio.o7.megalodon.theme.Theme;
import studio.o7.megalodon.utils.EventUtils;

/**
 * The megalodon plugin itself: owns the pools and the shared registries and hands out one
 * {@link SimpleMegalodon} per plugin.
 */
@Slf4j(topic = "Megalodon")
public final class MegalodonPlugin extends JavaPlugin implements PluginInstance {

    /**
     * Instances by plugin name in lower case, which is also their namespace.
     */
    private final Map<String, SimpleMegalodon> instances = new Object2ObjectOpenHashMap<>();

    /**
     * All assigned in onEnable; before it runs, the getters below return null.
     */
    private ExecutorService workPool;
    private ExecutorService ioPool;
    private MiniMessageProvider miniMessageProvider;
    private ConfigRegistry configRegistry;
    private SimpleGameServerRegistry serverRegistry;
    private GameCountdownRegistry countdownRegistry;
    private GameTeamRegistry teamRegistry;
    private SimpleGamePlayerRegistry playerRegistry;
    private Theme theme;
    private SimpleGameStateRegistry stateRegistry;
    private SimpleGameBoxRegistry boxRegistry;

    @Override
    public void onEnable() {
        // Comes first because later code, such as list parsing and toast scheduling, reaches this
        // plugin through Unsafe.instance().
        Unsafe.instance(this);
        // A fork-join pool lets its tasks join other futures without starving it.
        this.workPool = new ForkJoinPool();
        // A cached pool grows a thread per blocking task instead of queuing behind a fixed count.
        this.ioPool = Executors.newCachedThreadPool();
        this.playerRegistry = new SimpleGamePlayerRegistry();
        // Registered before any instance exists, so the registry later shared into every instance
        // is already tracking joins and quits.
        Bukkit.getPluginManager().registerEvents(this.playerRegistry, this);
        // Offline players no longer referenced are purged once a minute.
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> EventUtils.callEvent(new FlushGarbageEvent()), 1200, 1200);
        // The shared registries exist before anything asks for an instance.
        this.stateRegistry = new SimpleGameStateRegistry();
        // Takes the state registry, so the state registry has to be built first.
        this.boxRegistry = new SimpleGameBoxRegistry(this.stateRegistry);
        this.configRegistry = new SimpleConfigRegistry();
        this.miniMessageProvider = new SimpleMiniMessageProvider();
        this.theme = SimpleTheme.defaultTheme();
        this.countdownRegistry = new SimpleGameCountdownRegistry();
        this.teamRegistry = new SimpleGameTeamRegistry();
        // The first get(this) creates and caches this plugin's own instance; the next line's call
        // returns that same cached instance.
        this.get(this).translations().registerBundle("lang/megalodon");
        this.serverRegistry = new SimpleGameServerRegistry(this.get(this));
        // A single listener for inventory events is registered here.
        Bukkit.getPluginManager().registerEvents(new SimpleGameInventory.Dispatch(), this);
        // Ready once every plugin is enabled and the global resolvers are gathered.
        Bukkit.getScheduler().runTask(this, () -> this.miniMessageProvider.reload().thenRun(() -> Bukkit.getScheduler().runTask(this,
                () -> EventUtils.callEvent(new GameServerReadyEvent(this.serverRegistry.getThisServer())))));
        // PredefinedStates reads the megalodon instance when it initializes.
        this.stateRegistry.register(PredefinedStates.IDLE);
        // getName is this plugin's name.
        log.info("Megalodon {} enabled", this.getName());
    }

    @Override
    public void onDisable() {
        // Fired before the server registry and pools shut down, so stop listeners can still use
        // them.
        EventUtils.callEvent(new GameServerStopEvent(this.serverRegistry.getThisServer()));
        this.serverRegistry.shutdown();
        // Iterates a copy taken under the lock, so an instance that calls forget while shutting
        // down does not change the map being iterated.
        this.instances().forEach(Megalodon::shutdown);
        // shutdown accepts no new tasks but does not wait for queued ones to finish.
        this.workPool.shutdown();
        this.ioPool.shutdown();
        log.info("Megalodon disabled");
    }

    @Override
    public synchronized Megalodon get(@NonNull Plugin plugin) {
        // Lower-casing makes MyGame and mygame map to the same instance under the namespace
        // mygame.
        final String name = plugin.getName().toLowerCase(Locale.ROOT);
        SimpleMegalodon megalodon = this.instances.get(name);
        if (megalodon == null) {
            megalodon = new SimpleMegalodon(plugin, this);
            // Every instance gets these same three registry objects, so they share one set of
            // players, states and boxes.
            megalodon.share(this.playerRegistry);
            megalodon.share(this.stateRegistry);
            megalodon.share(this.boxRegistry);
            this.instances.put(name, megalodon);
        }
        return megalodon;
    }

    /**
     * Names match case-insensitively, as the server looks plugins up, so a key's namespace finds
     * its plugin's instance.
     */
    @Override
    public synchronized Megalodon get(@NonNull String id) {
        // An unknown name gives null from the plugin manager and ends in the exception; a known
        // one re-enters the lock through get(Plugin).
        final Plugin plugin = Bukkit.getPluginManager().getPlugin(id);
        if (plugin != null) return this.get(plugin);
        throw new IllegalArgumentException("No plugin named " + id);
    }

    /**
     * Forgets a shut down instance; the next request makes a new one.
     */
    public synchronized void forget(@NonNull Megalodon megalodon) {
        // The two-argument remove only drops the entry if it still maps to this instance, so a
        // newer instance made under the same name stays.
        this.instances.remove(megalodon.namespace(), megalodon);
    }

    private synchronized List<SimpleMegalodon> instances() {
        // The copy is taken under the lock, so callers can walk it without holding it.
        return List.copyOf(this.instances.values());
    }

    @Override
    public ExecutorService workPool() {
        return this.workPool;
    }

    @Override
    public ExecutorService ioPool() {
        return this.ioPool;
    }

    @Override
    public MiniMessageProvider miniMessageProvider() {
        return this.miniMessageProvider;
    }

    @Override
    public ConfigRegistry configRegistry() {
        return this.configRegistry;
    }

    @Override
    public GameServerRegistry serverRegistry() {
        return this.serverRegistry;
    }

    @Override
    public GameCountdownRegistry countdownRegistry() {
        return this.countdownRegistry;
    }

    @Override
    public GameTeamRegistry teamRegistry() {
        return this.teamRegistry;
    }

    @Override
    public Theme theme() {
        return this.theme;
    }
}
