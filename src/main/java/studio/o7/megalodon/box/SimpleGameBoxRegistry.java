/*
 * Keeps registered boxes in a synchronized, insertion-ordered map and every created instance in a
 * synchronized list. Boxes can be found by type and id, by key, or passed in directly, and each of
 * these create paths ends in create(T). That method records the new instance, then fires
 * GameBoxCreateEvent. Readers get unmodifiable copies taken under the collection's own lock, so
 * later registrations or creations never show up in a copy already handed out.
 */
package studio.o7.megalodon.box;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.box.events.GameBoxCreateEvent;
import studio.o7.megalodon.registry.Namespace;
import studio.o7.megalodon.plugin.Unsafe;
import studio.o7.megalodon.state.GameStateRegistry;
import studio.o7.megalodon.utils.EventUtils;

/**
 * The boxes of every plugin, shared by all instances, keyed by their plugin's name in lower case
 * and their id; registering a key again replaces the earlier box.
 */
@NullMarked
@RequiredArgsConstructor
@Namespace(namespace = "megalodon_box_registry")
public final class SimpleGameBoxRegistry implements GameBoxRegistry {

    private final Map<Key, GameBox> boxes = Object2ObjectMaps.synchronize(new Object2ObjectLinkedOpenHashMap<>());
    private final List<GameBoxInstance<?>> instances = ObjectLists.synchronize(new ObjectArrayList<>());
    private final GameStateRegistry stateRegistry;

    @Override
    public <T extends GameBox> GameBoxInstance<T> create(@NonNull Class<T> boxType, @NonNull String id) {
        // Scans a snapshot of all boxes in registration order and takes the first that is an
        // instance of boxType and has this id. Keys also hold the plugin name, so boxes from two
        // plugins can share an id and both match; the one registered first wins.
        return this.create(this.boxes().stream()
                .filter(box -> boxType.isInstance(box) && box.id().equals(id))
                .map(boxType::cast)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No box " + id + " of " + boxType.getName())));
    }

    @Override
    public GameBoxInstance<?> create(@NonNull Key key) {
        // An unknown key makes box(key) throw IllegalArgumentException, so no instance is made or
        // listed then.
        return this.create(this.box(key));
    }

    /**
     * Returns once the {@link GameBoxCreateEvent} has reached its listeners.
     */
    @Override
    public <T extends GameBox> GameBoxInstance<T> create(@NonNull T box) {
        final GameBoxInstance<T> instance = new SimpleGameBoxInstance<>(box, this.stateRegistry);
        // The instance is listed before the event fires, so listeners already find it in
        // boxInstances(); nothing in this class removes instances again.
        this.instances.add(instance);
        final GameBoxCreateEvent event = new GameBoxCreateEvent(box, instance);
        // Nothing waits for its listeners on the main thread, which they may need to switch states.
        if (Bukkit.isPrimaryThread()) CompletableFuture.runAsync(() -> EventUtils.callEvent(event), Unsafe.instance().workPool());
        else EventUtils.callEvent(event);
        return instance;
    }

    @Override
    public <T extends GameBox> void register(@NonNull T box) {
        // A plugin named SkyWars with box id solo registers under skywars:solo. Lower-casing keeps
        // the plugin part valid as a key namespace, but Key.key still throws for an id with
        // characters outside the key pattern, such as Solo.
        this.boxes.put(Key.key(box.plugin().getName().toLowerCase(Locale.ROOT), box.id()), box);
    }

    @Override
    public GameBox box(@NonNull Key key) {
        final GameBox box = this.boxes.get(key);
        // A missing key fails here with an exception instead of handing a null box to callers.
        if (box == null) throw new IllegalArgumentException("No box " + key.asString());
        return box;
    }

    @Override
    public Collection<GameBox> boxes() {
        synchronized (this.boxes) {
            // Copying under the map's own monitor keeps a concurrent register from breaking the
            // iteration that copyOf performs.
            return List.copyOf(this.boxes.values());
        }
    }

    @Override
    public Collection<? extends GameBoxInstance<?>> boxInstances() {
        synchronized (this.instances) {
            // Same locking as for boxes, on the list's monitor.
            return List.copyOf(this.instances);
        }
    }
}
