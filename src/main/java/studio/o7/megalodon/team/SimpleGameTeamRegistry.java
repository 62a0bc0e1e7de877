/*
 * Keeps team pools by key in insertion order, in a synchronized map. A pool counts as registered
 * only while it is the very object stored under its key.
 */
package studio.o7.megalodon.team;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;

import net.kyori.adventure.key.Key;

import org.jspecify.annotations.NullMarked;

/**
 * Team pools by key; registering a key again replaces the earlier pool.
 */
@NullMarked
public final class SimpleGameTeamRegistry implements GameTeamRegistry {

    private final Map<Key, GameTeamPool> pools = Object2ObjectMaps.synchronize(new Object2ObjectLinkedOpenHashMap<>());

    @Override
    public GameTeamPool registerPool(final AbstractGameTeamPool pool) {
        this.pools.put(pool.key(), pool);
        return pool;
    }

    @Override
    public void unregisterPool(final GameTeamPool pool) {
        // Two-argument remove drops the entry only if it still maps to this pool, so a pool that
        // was replaced cannot unregister its replacement.
        this.pools.remove(pool.key(), pool);
    }

    @Override
    public void unregisterPool(final Key key) {
        this.pools.remove(key);
    }

    @Override
    public Optional<GameTeamPool> getPool(final Key key) {
        return Optional.ofNullable(this.pools.get(key));
    }

    @Override
    public boolean isRegisteredPool(final GameTeamPool pool) {
        // Identity comparison: another pool object with the same key counts as unregistered.
        return this.pools.get(pool.key()) == pool;
    }

    @Override
    public boolean isRegisteredPool(final Key key) {
        return this.pools.containsKey(key);
    }

    @Override
    public Collection<GameTeamPool> getPools() {
        // Iterating the values of a synchronized map needs the map's lock held; the returned list
        // is a snapshot.
        synchronized (this.pools) {
            return List.copyOf(this.pools.values());
        }
    }
}
