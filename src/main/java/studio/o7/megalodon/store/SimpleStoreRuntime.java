/*
 * Hands out one SimpleStore per namespace, all sharing this runtime's backend and Gson supplier,
 * and resolves "namespace:id" keys to elements through them. shutdown empties the store cache and
 * then shuts the backend down.
 */
package studio.o7.megalodon.store;

import com.google.gson.Gson;

import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.NullMarked;

/**
 * One per Megalodon instance, each with its own connection to the store.
 */
@NullMarked
@RequiredArgsConstructor
public final class SimpleStoreRuntime implements StoreRuntime {

    /**
     * Stores are cached by namespace and created on first request through store.
     */
    private final Map<String, SimpleStore> stores = Object2ObjectMaps.synchronize(new Object2ObjectOpenHashMap<>());
    private final @NonNull Supplier<Gson> gson;
    private final @NonNull StoreBackend backend;

    /**
     * A new connection through the store backend found on the class path (META-INF/services).
     */
    public static StoreBackend backend() {
        // The first provider found is used; with none, an IllegalStateException is thrown.
        return ServiceLoader.load(StoreBackend.class, StoreBackend.class.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalStateException("No store backend on the class path"));
    }

    @Override
    public Store store(String namespace) {
        return stores.computeIfAbsent(namespace, name -> new SimpleStore(name, backend, gson));
    }

    @Override
    public StoreElement element(String key) {
        // The key is split at the first colon, so "games:a:b" gives namespace "games" and id
        // "a:b"; a key with no colon is refused.
        int split = key.indexOf(':');
        if (split < 0) {
            throw new IllegalArgumentException("Store key `" + key + "` has no namespace");
        }
        return store(key.substring(0, split)).getOrCreate(key.substring(split + 1));
    }

    @Override
    public void shutdown() {
        stores.clear();
        backend.shutdown();
    }
}
