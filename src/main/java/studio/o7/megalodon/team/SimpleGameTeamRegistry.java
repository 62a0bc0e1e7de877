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
    public GameTeamPool registerPool(final AbstractGameTeamPool value) {
        this.pools.put(value.key(), value);
        return value;
    }

    @Override
    public void unregisterPool(final GameTeamPool value) {
        this.pools.remove(value.key(), value);
    }

    @Override
    public void unregisterPool(final Key value) {
        this.pools.remove(value);
    }

    @Override
    public Optional<GameTeamPool> getPool(final Key value) {
        return Optional.ofNullable(this.pools.get(value));
    }

    @Override
    public boolean isRegisteredPool(final GameTeamPool value) {
        return this.pools.get(value.key()) == value;
    }

    @Override
    public boolean isRegisteredPool(final Key value) {
        return this.pools.containsKey(value);
    }

    @Override
    public Collection<GameTeamPool> getPools() {
        synchronized (this.pools) {
            return List.copyOf(this.pools.values());
        }
    }
}
