/*
 * Holds one stored element's JSON data and revision, loaded from the backend through update and
 * written back by save, with typed getters reading the local copy. update takes a backend object
 * and replaces the data only when forced or when the revision differs. save writes a deep copy of
 * the data under the next revision and then raises the local counter. Reads, writes and updates
 * lock on the element, so data and revision change together. Deletion and expiry are passed to the
 * owning store by id.
 */
package studio.o7.megalodon.store;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Objects;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Stored as {@code {"id", "revision", "data"}}; each save raises the revision by one, so the store
 * refuses a save made on a revision another node has passed.
 */
@NullMarked
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public final class SimpleStoreElement implements StoreElement {

    private final SimpleStore store;
    private final String id;
    /**
     * A new element has empty data and revision 0, so its first save writes revision 1.
     */
    private JsonObject data = new JsonObject();
    private long revision;
    /**
     * Volatile so isExpired can read it without taking the element lock; null means the element
     * has no expiry.
     */
    @Setter(AccessLevel.PACKAGE)
    private volatile @Nullable Instant expiresAt;

    synchronized SimpleStoreElement update(JsonObject stored, boolean force) {
        // Expiry is reread on every update, even when the data is kept; a stored object without
        // "expiresAt" clears it.
        expiresAt = stored.has("expiresAt") ? Instant.ofEpochMilli(stored.get("expiresAt").getAsLong()) : null;
        long storedRevision = stored.has("revision") ? stored.get("revision").getAsLong() : 0;
        // A missing revision counts as 0. Unforced, an equal revision keeps the local data,
        // including unsaved edits: with local revision 3, stored 3 keeps it and stored 4 replaces
        // it.
        if (force || storedRevision != revision) {
            revision = storedRevision;
            data = stored.has("data") ? stored.getAsJsonObject("data") : new JsonObject();
        }
        return this;
    }

    @Override
    public boolean isExpired() {
        Instant at = expiresAt;
        // An instant equal to now already counts as expired; a null instant never expires.
        return at != null && !at.isAfter(Instant.now());
    }

    @Override
    public String namespace() {
        return store.namespace();
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String key() {
        return store.key(id);
    }

    @Override
    public synchronized JsonObject data() {
        return data;
    }

    @Override
    public synchronized void save() {
        JsonObject stored = new JsonObject();
        stored.addProperty("id", id);
        // The written revision is one ahead of the local one. The local counter rises only after
        // put returns, so if put throws, a retry writes the same number.
        stored.addProperty("revision", revision + 1);
        // A deep copy, so later edits to data do not alter the object handed to the backend.
        stored.add("data", data.deepCopy());
        store.getBackend().put(key(), stored);
        revision++;
    }

    @Override
    public void delete() {
        store.delete(id);
    }

    @Override
    public void delete(Instant at) {
        store.delete(id, at);
    }

    @Override
    public void expire() {
        store.expire(id);
    }

    @Override
    public void expire(Instant at) {
        store.expire(id, at);
    }

    /**
     * An element no longer stored comes back empty, to be stored anew by the next save.
     */
    @Override
    public synchronized void refresh() {
        // A missing key becomes an empty object, which update turns into revision 0, no expiry and
        // empty data. Forcing replaces the data even when the revisions match, so unsaved edits
        // are dropped.
        update(Objects.requireNonNullElseGet(store.getBackend().get(key()), JsonObject::new), true);
    }

    @Override
    public synchronized void set(String key, @Nullable Object value) {
        // Converted with the Gson that the store's supplier returns at this moment; a null value
        // becomes JsonNull, which the getters treat as absent.
        data.add(key, store.getGson().get().toJsonTree(value));
        // Each set saves at once, so each call raises the revision by one.
        save();
    }

    @Override
    public @Nullable Object get(String key) {
        return value(key, value -> store.getGson().get().fromJson(value, Object.class), null);
    }

    @Override
    public @Nullable String getString(String key) {
        return value(key, JsonElement::getAsString, null);
    }

    @Override
    public int getInt(String key) {
        return value(key, JsonElement::getAsInt, 0);
    }

    @Override
    public long getLong(String key) {
        return value(key, JsonElement::getAsLong, 0L);
    }

    @Override
    public double getDouble(String key) {
        return value(key, JsonElement::getAsDouble, 0D);
    }

    @Override
    public boolean getBoolean(String key) {
        return value(key, JsonElement::getAsBoolean, false);
    }

    /**
     * A missing key or a JSON null returns the default without calling read; for example, getInt
     * on {"a":null} gives 0.
     */
    private synchronized <T extends @Nullable Object> T value(String key, Function<JsonElement, T> read, T absent) {
        JsonElement value = data.get(key);
        return value == null || value.isJsonNull() ? absent : read.apply(value);
    }

    @Override
    public synchronized boolean has(String key) {
        return data.has(key);
    }

    @Override
    public synchronized void remove(String key) {
        // Changes only the local data; the backend sees it at the next save or set.
        data.remove(key);
    }
}
