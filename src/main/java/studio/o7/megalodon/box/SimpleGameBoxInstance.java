package studio.o7.megalodon.box;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSets;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.box.events.GameBoxChangeStateEvent;
import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.plugin.Unsafe;
import studio.o7.megalodon.state.GameState;
import studio.o7.megalodon.state.GameStateRegistry;
import studio.o7.megalodon.state.PredefinedStates;
import studio.o7.megalodon.state.events.GameStateEndEvent;
import studio.o7.megalodon.state.events.GameStateStartEvent;
import studio.o7.megalodon.state.events.GameStateSwitchEvent;
import studio.o7.megalodon.utils.EventUtils;

/**
 * An instance of a box; it starts in {@link PredefinedStates#IDLE}.
 */
@NullMarked
@RequiredArgsConstructor
public final class SimpleGameBoxInstance<T extends GameBox> implements GameBoxInstance<T> {

    private final T box;
    private final GameStateRegistry stateRegistry;
    private final Set<GamePlayer> players = ObjectSets.synchronize(new ObjectLinkedOpenHashSet<>());
    private final AtomicReference<GameState> state = new AtomicReference<>(PredefinedStates.IDLE);

    @Override
    public T box() {
        return this.box;
    }

    @Override
    public Collection<GamePlayer> players() {
        synchronized (this.players) {
            return List.copyOf(this.players);
        }
    }

    @Override
    public void addPlayer(@NonNull GamePlayer player) {
        this.players.add(player);
    }

    @Override
    public void removePlayer(@NonNull GamePlayer player) {
        this.players.remove(player);
    }

    @Override
    public GameState state() {
        return this.state.get();
    }

    /**
     * Callable from any thread; returns once every event of the switch has reached its listeners.
     */
    @Override
    public boolean state(@NonNull GameState state) {
        final GameState previous = this.state.get();
        if (fire(new GameBoxChangeStateEvent(this.box, this, previous, state)).isCancelled()
                || fire(new GameStateSwitchEvent(state, previous)).isCancelled()) return false;
        // A switch made meanwhile by another thread wins; this one is then stale.
        if (!this.state.compareAndSet(previous, state)) return false;
        fire(new GameStateEndEvent(previous));
        fire(new GameStateStartEvent(state));
        return true;
    }

    @Override
    public boolean state(@NonNull Class<? extends GameState> stateType, @NonNull String name) {
        return this.state(this.stateRegistry.state(stateType, name));
    }

    @Override
    public boolean state(@NonNull Key key) {
        return this.state(this.stateRegistry.state(key));
    }

    /**
     * Fires the event on the thread its flag demands and waits for its listeners: an asynchronous
     * one from the main thread on the work pool, a synchronous one off it on the main thread.
     */
    static <E extends Event> E fire(E event) {
        if (event.isAsynchronous() != Bukkit.isPrimaryThread()) {
            EventUtils.callEvent(event);
        } else {
            CompletableFuture.runAsync(() -> EventUtils.callEvent(event), event.isAsynchronous()
                    ? Unsafe.instance().workPool()
                    : task -> Bukkit.getScheduler().runTask(Unsafe.instance(), task)).join();
        }
        return event;
    }
}
