/*
 * Immutable event record handed to the listeners registered through Store.subscribe and
 * StoreBackend.subscribe, carrying the changed entry's key, namespace, id, optional JSON data and
 * a deleted flag.
 */
package studio.o7.megalodon.store;

import com.google.gson.JsonObject;

import lombok.NonNull;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a store update or delete.
 */
public record StoreUpdate(
        @NonNull String key,
        @NonNull String namespace,
        @NonNull String id,
        @Nullable JsonObject data,
        boolean deleted
) {



    @NonNull
    public String key() {
        return key;
    }

    @NonNull
    public String namespace() {
        return namespace;
    }

    @NonNull
    public String id() {
        return id;
    }

    /**
     * Callers must null-check the data before reading it, unlike the other accessors.
     */
    @Nullable
    public JsonObject data() {
        return data;
    }
}
