/*
 * Maps keys to weakly held values, so a cached value can be reclaimed once nothing else refers to
 * it. Each entry's reference is registered with one shared queue. gc drains that queue, drops the
 * stale entries and runs the callback that was given when each value was cached. gc has to be
 * called periodically, since nothing else clears collected entries.
 */
package studio.o7.megalodon.cache;

import gentle.Optional;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

/**
 * A weakly referenced cache.
 * <p>
 * This is to be called to from instance methods, like a tick.
 * @param <K>
 * @param <V>
 */
public class ReferenceCache<K, V> {

    private final ReferenceQueue<V> queue = new ReferenceQueue<>();
    /**
     * An array-backed map, so lookups scan entries linearly; every access locks on this map.
     */
    private final Map<K, ValueReference<K, V>> cache = new Object2ObjectArrayMap<>();

    public final Optional<V> cached(@NonNull final K key) {
        synchronized (this.cache) {
            // Empty both when the key is absent and when its value was collected but gc has not
            // run yet.
            return Optional.maybe(this.cache.get(key)).map(Reference::get);
        }
    }

    public final V cache(@NonNull final K key, @NonNull V value, @NonNull Runnable gc) {
        // The queue lock is taken before the cache lock, the same order gc uses, so the two cannot
        // deadlock.
        synchronized (this.queue) {
            synchronized (this.cache) {
                this.cache.put(key, new ValueReference<>(value, this.queue, key, gc));
            }
        }

        return value;
    }

    public final void gc() {
        Reference<? extends V> rawRef;

        synchronized (this.queue) {
            while ((rawRef = this.queue.poll()) != null) {
                if (!(rawRef instanceof ReferenceCache.ValueReference<?, ?> ref)) {
                    continue;
                }

                // A value cached anew under the key since stays.
                synchronized (this.cache) {
                    this.cache.remove(ref.getKey(), ref);
                }

                // The callback runs while the queue lock is held, even when the entry had already
                // been replaced or removed.
                ref.getGc().run();
            }
        }
    }

    public final void remove(final K key) {
        if (key == null) {
            return;
        }

        synchronized (this.cache) {
            this.cache.remove(key);
        }
    }

    public final Collection<V> referencedValues() {
        synchronized (this.cache) {
            // A snapshot of live values only; equal values collapse into one, since a set is
            // built.
            return this.cache.values().stream()
                    .map(Reference::get)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
        }
    }

    private static final class ValueReference<K, V> extends WeakReference<V> {

        @Getter
        private final K key;
        @Getter
        private final Runnable gc;

        public ValueReference(final V referent, final ReferenceQueue<? super V> q, final K key, final Runnable gc) {
            super(referent, q);
            this.key = key;
            this.gc = gc;
        }
    }
}
