/*
 * Holds countdowns in a synchronized, insertion-ordered map under their own keys and forwards
 * starting and running checks to the countdowns themselves. The registry keeps no running state of
 * its own.
 */
package studio.o7.megalodon.countdown;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;

import net.kyori.adventure.key.Key;

import org.jspecify.annotations.NullMarked;

/**
 * The countdowns registered by key; registering a key again replaces the earlier countdown.
 */
@NullMarked
public final class SimpleGameCountdownRegistry implements GameCountdownRegistry {

    private final Map<Key, GameCountdown> countdowns = Object2ObjectMaps.synchronize(new Object2ObjectLinkedOpenHashMap<>());

    @Override
    public GameCountdown registerCountdown(final AbstractCountdown timer) {
        // The timer is stored under its own key and replaces any countdown already there; the
        // replaced one is not stopped here.
        this.countdowns.put(timer.key(), timer);
        return timer;
    }

    @Override
    public void unregisterCountdown(final GameCountdown timer) {
        // The two-argument remove deletes the entry only while it still holds this timer, so
        // unregistering a countdown that was replaced leaves its successor in place.
        this.countdowns.remove(timer.key(), timer);
    }

    @Override
    public void unregisterCountdown(final Key key) {
        this.countdowns.remove(key);
    }

    @Override
    public Optional<GameCountdown> getCountdown(final Key key) {
        return Optional.ofNullable(this.countdowns.get(key));
    }

    /**
     * Starts the registered countdown; fails for a key that none is registered under.
     */
    @Override
    public CompletableFuture<Void> run(final Key key) {
        // An unknown key gives an already failed future instead of a thrown exception, so callers
        // see the error when they join or chain on it.
        return this.getCountdown(key)
                .map(GameCountdown::start)
                .orElseGet(() -> CompletableFuture.failedFuture(new IllegalArgumentException("No countdown " + key.asString())));
    }

    @Override
    public CompletableFuture<Void> run(final GameCountdown timer) {
        // Starts the timer whether or not it is registered.
        return timer.start();
    }

    @Override
    public boolean isRunning(final GameCountdown timer) {
        return timer.isRunning();
    }

    @Override
    public boolean isRunning(final Key key) {
        return this.getCountdown(key).map(GameCountdown::isRunning).orElse(false);
    }

    @Override
    public boolean isRegistered(final Key key) {
        return this.countdowns.containsKey(key);
    }

    @Override
    public boolean isRegistered(final GameCountdown timer) {
        // Identity comparison: true only when this exact object, not merely an equal one, is
        // stored under its key.
        return this.countdowns.get(timer.key()) == timer;
    }

    @Override
    public Collection<GameCountdown> getRunningCountdowns() {
        // Filters a snapshot, so a countdown that starts or stops during the call may or may not
        // be included.
        return this.getRegisteredCountdowns().stream().filter(GameCountdown::isRunning).toList();
    }

    @Override
    public Collection<GameCountdown> getRegisteredCountdowns() {
        synchronized (this.countdowns) {
            // Copied under the map's monitor so a concurrent register cannot break the iteration.
            return List.copyOf(this.countdowns.values());
        }
    }
}
