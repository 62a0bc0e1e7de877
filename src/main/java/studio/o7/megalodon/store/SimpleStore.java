/*
 * Maps each id to the backend key "namespace:id" and keeps one SimpleStoreElement per id in a
 * synchronized cache. Reads from the backend refresh the cached element, and a missing document
 * evicts it. create and getOrCreate return the existing element or save a new empty one. delete
 * removes an element from both backend and cache, while expire updates the backend and the cached
 * expiry. Queries and subscriptions reach the backend with namespaced patterns.
 */
package studio.o7.megalodon.store;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.NullMarked;

/**
 * Caches every element of its namespace it has seen, one per id, so all users share one element.
 */
@NullMarked
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public final class SimpleStore implements Store {

    private final Map<String, SimpleStoreElement> cache = Object2ObjectMaps.synchronize(new Object2ObjectOpenHashMap<>());
    private final String namespace;
    @Getter(AccessLevel.PACKAGE)
    private final StoreBackend backend;
    @Getter(AccessLevel.PACKAGE)
    private final Supplier<Gson> gson;

    @Override
    public String namespace() {
        return namespace;
    }

    String key(String id) {
        return namespace + ":" + id;
    }

    /**
     * The cached element of the id, brought up to the stored document if that is another revision
     * (a newer one, or one made anew after a delete).
     */
    StoreElement element(String id, JsonObject stored) {
        // compute runs under the map's lock, so two readers of a new id end up with the same
        // element.
        return cache.compute(id, (k, cached) -> (cached == null ? new SimpleStoreElement(this, id) : cached).update(stored, false));
    }

    @Override
    public synchronized StoreElement create(String id) {
        return get(id).orElseGet(() -> {
            SimpleStoreElement element = new SimpleStoreElement(this, id);
            element.save();
            cache.put(id, element);
            return element;
        });
    }

    @Override
    public Optional<StoreElement> get(String id) {
        JsonObject stored = backend.get(key(id));
        if (stored == null) {
            // Drops the cached element of an id whose document is gone, so a later create builds a
            // fresh one.
            cache.remove(id);
            return Optional.empty();
        }
        return Optional.of(element(id, stored));
    }

    @Override
    public StoreElement getOrCreate(String id) {
        // Same as create: it returns the existing element when there is one.
        return create(id);
    }

    @Override
    public void delete(String id) {
        backend.delete(key(id));
        cache.remove(id);
    }

    @Override
    public void delete(String id, Instant at) {
        // The scheduled delete leaves the cache as it is; a get after the document is gone removes
        // the entry.
        backend.delete(key(id), at);
    }

    @Override
    public void expire(String id) {
        backend.expire(key(id));
        // The cached element's expiry is set to now, so its users see it as expired without
        // reading it again.
        expired(id, Instant.now());
    }

    @Override
    public void expire(String id, Instant at) {
        backend.expire(key(id), at);
        expired(id, at);
    }

    private void expired(String id, Instant at) {
        SimpleStoreElement element = cache.get(id);
        if (element != null) {
            element.setExpiresAt(at);
        }
    }

    @Override
    public boolean exists(String id) {
        // A document that exists but has expired counts as absent.
        return get(id).filter(element -> !element.isExpired()).isPresent();
    }

    @Override
    public QueryBuilder query() {
        return new SimpleQueryBuilder(this);
    }

    @Override
    public Subscription subscribe(String keyPattern, Consumer<StoreUpdate> listener) {
        // The pattern is namespaced, so "*" becomes "servers:*" in the registry's store.
        return backend.subscribe(List.of(key(keyPattern)), listener);
    }
}
