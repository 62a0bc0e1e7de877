/*
 * Holds states in a synchronized, insertion-ordered map keyed by the plugin name in lower case and
 * the state id. A lookup by key reads the map directly. A lookup by type and id scans a snapshot
 * in map order and takes the first state of that class with that id. Both lookups throw
 * IllegalArgumentException when nothing matches.
 */
package studio.o7.megalodon.state;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;

import lombok.NonNull;

import net.kyori.adventure.key.Key;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.registry.Namespace;

/**
 * The states of every plugin, shared by all instances, keyed by their plugin's name in lower case
 * and their id; registering a key again replaces the earlier state.
 */
@NullMarked
@Namespace(namespace = "megalodon_state_registry")
public final class SimpleGameStateRegistry implements GameStateRegistry {

    private final Map<Key, GameState> states = Object2ObjectMaps.synchronize(new Object2ObjectLinkedOpenHashMap<>());

    @Override
    public <T extends GameState> T state(@NonNull Class<T> stateType, @NonNull String id) {
        // One id may exist under several plugins; the first matching state in map order is the one
        // returned.
        return this.states().stream()
                .filter(state -> stateType.isInstance(state) && state.id().equals(id))
                .map(stateType::cast)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No state " + id + " of " + stateType.getName()));
    }

    @Override
    public GameState state(@NonNull Key key) {
        final GameState state = this.states.get(key);
        if (state == null) throw new IllegalArgumentException("No state " + key.asString());
        return state;
    }

    @Override
    public <T extends GameState> void register(@NonNull T state) {
        // For example, plugin "MyGame" with id "lobby" gives the key "mygame:lobby". Key.key
        // throws when either part contains characters not allowed in a key.
        this.states.put(Key.key(state.plugin().getName().toLowerCase(Locale.ROOT), state.id()), state);
    }

    @Override
    public Collection<? extends GameState> states() {
        // The map's monitor is held while copying, because iterating the values of a synchronized
        // map is not covered by its per-call locking. List.copyOf returns an immutable snapshot.
        synchronized (this.states) {
            return List.copyOf(this.states.values());
        }
    }
}
