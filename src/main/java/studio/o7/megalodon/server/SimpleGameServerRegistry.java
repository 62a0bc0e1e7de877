/*
 * Tracks this server and the other servers through the shared store namespace "servers". The
 * constructor builds the local server from configuration and starts an asynchronous timer. That
 * timer publishes this server's record at once and then at a third of STALE, each time rewriting
 * cluster, player counts and information and pushing the expiry STALE ahead. Lookups return the
 * local object for this server and build snapshot views of the others from their records. shutdown
 * cancels the timer and deletes the record.
 */
package studio.o7.megalodon.server;

import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.config.Configuration;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.store.Store;
import studio.o7.megalodon.store.StoreElement;

/**
 * Knows this server, whose id and cluster come from the megalodon configuration "server", and the
 * others through the records every server keeps fresh in the store namespace "servers"; a record
 * not refreshed for {@link #STALE} expires.
 */
@NullMarked
public final class SimpleGameServerRegistry implements GameServerRegistry {

    /**
     * Lifetime of a published record. Because the refresh period is a third of it, one missed
     * refresh does not expire the record.
     */
    static final Duration STALE = Duration.ofSeconds(15);

    @Getter
    private final SimpleGameServer thisServer;
    private final Store store;
    private final BukkitTask refresh;

    public SimpleGameServerRegistry(final Megalodon megalodon) {
        final Configuration config = megalodon.configOrEmpty("server");
        // The id defaults to "local" when the configuration lacks it, and the cluster stays null
        // when absent.
        this.thisServer = new SimpleGameServer(config.stringOrElse("id", "local"), config.string("cluster").orElse(null));
        this.store = megalodon.storeRuntime().store("servers");
        // The period in ticks is 15 * 20 / 3 = 100, which is five seconds at 20 ticks a second,
        // and the delay of 0 publishes immediately. The task runs off the main thread, which is
        // why publish is synchronized and the information map is a synchronized one.
        this.refresh = Bukkit.getScheduler().runTaskTimerAsynchronously(megalodon.plugin(), this::publish, 0L, STALE.toSeconds() * 20 / 3);
    }

    /**
     * Synchronized together with shutdown, so that the two never interleave on the record.
     */
    synchronized void publish() {
        // getOrCreate saves an empty element first when this id has no record yet.
        final StoreElement record = this.store.getOrCreate(this.thisServer.getId());
        final JsonObject information = new JsonObject();
        // Each entry is stored as a key string mapped to a translation string; read later parses
        // each value back with Key.key.
        this.thisServer.getInformation().forEach((key, translation) -> information.addProperty(key.asString(), translation.asString()));
        record.data().addProperty("cluster", this.thisServer.getCluster().orElse(null));
        record.data().addProperty("players", this.thisServer.onlinePlayers());
        record.data().addProperty("maxPlayers", this.thisServer.maxPlayers());
        record.data().add("information", information);
        // The expiry is set after each save to STALE from now, so a server that stops publishing
        // drops out 15 seconds after its last refresh.
        record.save();
        record.expire(Instant.now().plus(STALE));
    }

    /**
     * Stops refreshing and takes this server's record out of the store.
     */
    public synchronized void shutdown() {
        // Stops future runs of the timer.
        this.refresh.cancel();
        this.store.delete(this.thisServer.getId());
    }

    @Override
    public Collection<GameServer> getOnlineServers() {
        // This server is always listed first, built from live values rather than from its own
        // record.
        final List<GameServer> servers = new ObjectArrayList<>();
        servers.add(this.thisServer);
        // The query uses the builder's defaults, the pattern "*" with expired records excluded.
        // This server's own record is skipped because the live object was already added above.
        this.store.query().execute().stream()
                .filter(record -> !record.id().equals(this.thisServer.getId()))
                .forEach(record -> servers.add(this.read(record)));
        return servers;
    }

    @Override
    public Optional<GameServer> getServer(final String id) {
        if (this.thisServer.getId().equals(id)) return Optional.of(this.thisServer);
        // store.get does not filter on expiry, so expired records are dropped here explicitly.
        return this.store.get(id).filter(record -> !record.isExpired()).map(this::read);
    }

    /**
     * Each call builds a fresh map, so setInformation on one view changes only that view.
     */
    private GameServer read(final StoreElement record) {
        final Map<Key, Key> information = Object2ObjectMaps.synchronize(new Object2ObjectOpenHashMap<>());
        record.data().getAsJsonObject("information").entrySet()
                .forEach(entry -> information.put(Key.key(entry.getKey()), Key.key(entry.getValue().getAsString())));
        return new OtherServer(record.id(), Optional.ofNullable(record.getString("cluster")), record.getInt("players"),
                record.getInt("maxPlayers"), information);
    }

    /**
     * Another server as its record told when read; information set here stays with this view.
     */
    private record OtherServer(String getId, Optional<String> getCluster, int onlinePlayers, int maxPlayers,
                               Map<Key, Key> information) implements GameServer {

        @Override
        public Optional<Translation> getInformation(final Key key) {
            // Wraps the stored key in a Translation.
            return Optional.ofNullable(this.information.get(key)).map(Translation::of);
        }

        @Override
        public void setInformation(final Key key, final Translation information) {
            this.information.put(key, information.key());
        }
    }
}
