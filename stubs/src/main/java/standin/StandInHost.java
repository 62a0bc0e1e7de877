/* Stand-in host (Paper cannot be had here): does the server's part for the project's tests and start command. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

/**
 * The server's part: one main thread, a scheduler in 50 ms ticks, plugins loaded from the
 * plugin.yml files on the class path or given in code, one world, and players that join and quit.
 * Start it with {@link #start(File)}; one host runs per JVM, as Paper does.
 */
public final class StandInHost implements Server {

    private static StandInHost running;

    private final File workDirectory;
    private volatile Thread mainThread;
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Server thread");
        mainThread = thread;
        return thread;
    });
    private final BukkitScheduler scheduler = new BukkitScheduler(main);
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = Collections.synchronizedList(new ArrayList<>());
    private final Map<UUID, StandInPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    private volatile boolean stopped;

    private StandInHost(File workDirectory) {
        this.workDirectory = workDirectory;
        worlds.put("world", new StandInWorld("world", this));
    }

    /**
     * Starts the host with plugin data folders under {@code <workDirectory>/plugins}, then loads
     * and enables every plugin whose plugin.yml is on the class path.
     */
    public static synchronized StandInHost start(File workDirectory) {
        if (running != null) throw new IllegalStateException("The host is already running");
        running = new StandInHost(workDirectory);
        Bukkit.setServer(running);
        running.loadPluginDescriptions();
        return running;
    }

    /**
     * The running host, started in the given work directory if none runs yet.
     */
    public static synchronized StandInHost getOrStart(File workDirectory) {
        return running != null ? running : start(workDirectory);
    }

    public List<JavaPlugin> plugins() {
        return List.copyOf(plugins);
    }

    /**
     * Loads and enables a plugin class given in code, under the given name.
     */
    public <T extends JavaPlugin> T load(Class<T> pluginClass, String name) {
        T plugin = create(pluginClass, name);
        sync(() -> enable(plugin));
        return plugin;
    }

    private <T extends JavaPlugin> T create(Class<T> pluginClass, String name) {
        try {
            T plugin = pluginClass.getDeclaredConstructor().newInstance();
            plugin.init(name, new File(new File(workDirectory, "plugins"), name));
            pluginManager.addPlugin(plugin);
            plugins.add(plugin);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create plugin " + pluginClass.getName(), e);
        }
    }

    private void enable(JavaPlugin plugin) {
        plugin.setEnabled(true);
        System.out.println("[Host] Enabled " + plugin.getName());
    }

    /**
     * Loads the plugins of the plugin.yml files, those that "depend" on others after them, and
     * enables them all in one go on the main thread, as the server does at startup.
     */
    private void loadPluginDescriptions() {
        try {
            List<Map<String, String>> descriptions = new ArrayList<>();
            for (Enumeration<URL> urls = getClass().getClassLoader().getResources("plugin.yml"); urls.hasMoreElements(); ) {
                descriptions.add(readDescription(urls.nextElement()));
            }
            if (descriptions.isEmpty()) System.out.println("[Host] Found no plugin.yml on the class path");
            descriptions.sort(java.util.Comparator.comparing(d -> d.containsKey("depend")));
            List<JavaPlugin> loaded = new ArrayList<>();
            for (Map<String, String> description : descriptions) {
                loaded.add(create(Class.forName(description.get("main")).asSubclass(JavaPlugin.class), description.get("name")));
            }
            sync(() -> loaded.forEach(this::enable));
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load plugins", e);
        }
    }

    /**
     * The top-level "key: value" lines of a plugin.yml.
     */
    private static Map<String, String> readDescription(URL url) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        try (InputStream in = url.openStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int colon = line.indexOf(':');
                if (colon < 0 || line.startsWith(" ") || line.startsWith("#")) continue;
                values.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim().replaceAll("^[\"']|[\"']$", ""));
            }
        }
        return values;
    }

    /**
     * Disables every plugin in the reverse order of loading, on the main thread, then stops the
     * scheduler and the main thread.
     */
    public synchronized void stop() {
        if (stopped) return;
        sync(() -> {
            List<JavaPlugin> reversed = new ArrayList<>(plugins);
            Collections.reverse(reversed);
            for (JavaPlugin plugin : reversed) {
                plugin.setEnabled(false);
                scheduler.cancelTasks(plugin);
                HandlerList.unregisterAll(plugin);
                System.out.println("[Host] Disabled " + plugin.getName());
            }
        });
        stopped = true;
        scheduler.shutdown();
        main.shutdown();
    }

    /**
     * Runs the call on the main thread and waits for its result; on the main thread it runs at once.
     */
    public <T> T sync(Callable<T> call) {
        try {
            if (isPrimaryThread()) return call.call();
            return main.submit(call).get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw e instanceof RuntimeException r ? r : new IllegalStateException(e);
        }
    }

    public void sync(Runnable task) {
        sync(() -> {
            task.run();
            return null;
        });
    }

    /**
     * Fires the event on the main thread.
     */
    public <T extends Event> T fire(T event) {
        sync(() -> pluginManager.callEvent(event));
        return event;
    }

    /**
     * A player joins with the given name and client locale, in the default world; the join event
     * is fired on the main thread.
     */
    public StandInPlayer join(String name, Locale locale) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = new StandInPlayer(this, uuid, name, locale, worlds.get("world"));
        players.put(uuid, player);
        fire(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * The player quits: on the main thread their open inventory closes, the quit event is fired,
     * then the player is offline.
     */
    public void quit(StandInPlayer player) {
        sync(player::closeInventory);
        fire(new PlayerQuitEvent(player));
        player.setOnline(false);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public Collection<StandInPlayer> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public int getMaxPlayers() {
        return 20;
    }

    @Override
    public Player getPlayer(UUID uuid) {
        StandInPlayer player = players.get(uuid);
        return player != null && player.isOnline() ? player : null;
    }

    /**
     * A player who has joined before, else one the server has never seen (no name, offline).
     */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        StandInPlayer known = players.get(uuid);
        if (known != null) return known;
        return new OfflinePlayer() {
            public UUID getUniqueId() {
                return uuid;
            }

            public String getName() {
                return null;
            }

            public boolean isOnline() {
                return false;
            }
        };
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new StandInInventory(holder, size, title);
    }

    /**
     * The start command: starts the host in ./run, enables the plugins found on the class path,
     * then stops on "stop" or at the end of standard input.
     */
    public static void main(String[] args) throws IOException {
        StandInHost host = start(new File(args.length > 0 ? args[0] : "run"));
        System.out.println("[Host] Running with " + host.plugins().size() + " plugin(s); type \"stop\" to stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equalsIgnoreCase("stop"); ) {
            System.out.println("[Host] Unknown command: " + line);
        }
        host.stop();
        System.out.println("[Host] Stopped");
    }

    private final Map<NamespacedKey, StandInAdvancement> advancements = new ConcurrentHashMap<>();
    private final UnsafeValues unsafe = new UnsafeValues() {
        @Override
        public Advancement loadAdvancement(NamespacedKey key, String advancement) {
            StandInAdvancement loaded = StandInAdvancement.parse(key, advancement);
            if (advancements.putIfAbsent(key, loaded) != null) {
                throw new IllegalArgumentException("Advancement " + key + " already exists");
            }
            return loaded;
        }

        @Override
        public boolean removeAdvancement(NamespacedKey key) {
            return advancements.remove(key) != null;
        }
    };

    @Override
    public UnsafeValues getUnsafe() {
        return unsafe;
    }

    /**
     * A player joins from Bedrock Edition through Floodgate, which knows him before his join event.
     */
    public StandInPlayer joinBedrock(String name, Locale locale, String xuid) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        FloodgateApi.getInstance().addPlayer(new BedrockPlayer(uuid, name, xuid));
        return join(name, locale);
    }

    private record BedrockPlayer(UUID getJavaUniqueId, String getUsername, String getXuid) implements FloodgatePlayer {
    }
}
