/*
 * Represents the running server: an id and optional cluster fixed at construction, player counts
 * read from Bukkit on each call, and a map of translations per key. The package getter hands out
 * the live information map, so the registry in this package can publish every entry.
 */
package studio.o7.megalodon.server;

import java.util.Map;
import java.util.Optional;

import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.localization.Translation;

/**
 * This server: its id and cluster, its players from the running server, information per key.
 */
@NullMarked
@RequiredArgsConstructor
public final class SimpleGameServer implements GameServer {

    @Getter
    private final String id;
    private final @Nullable String cluster;
    /**
     * Wrapped by fastutil's synchronize so that single gets and puts from different threads are
     * serialized, including those from the registry's asynchronous publish task.
     */
    @Getter(AccessLevel.PACKAGE)
    private final Map<Key, Translation> information = Object2ObjectMaps.synchronize(new Object2ObjectOpenHashMap<>());

    @Override
    public Optional<Translation> getInformation(final Key key) {
        // Empty when no translation was set for the key.
        return Optional.ofNullable(this.information.get(key));
    }

    @Override
    public void setInformation(final Key key, final Translation information) {
        this.information.put(key, information);
    }

    @Override
    public int onlinePlayers() {
        // Counted fresh on each call, so the value is never cached.
        return Bukkit.getOnlinePlayers().size();
    }

    @Override
    public int maxPlayers() {
        return Bukkit.getMaxPlayers();
    }

    @Override
    public Optional<String> getCluster() {
        return Optional.ofNullable(this.cluster);
    }
}
