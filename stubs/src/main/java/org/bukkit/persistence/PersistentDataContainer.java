/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/**
 * Typed values stored under keys, kept in their primitive form.
 */
public class PersistentDataContainer implements PersistentDataAdapterContext {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, type.toPrimitive(value, this));
    }

    /**
     * The value under the key read through the type, or null when absent or stored as another
     * primitive type.
     */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object primitive = values.get(key);
        if (!type.getPrimitiveType().isInstance(primitive)) return null;
        return type.fromPrimitive(type.getPrimitiveType().cast(primitive), this);
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    /**
     * A copy holding the same values; used when item meta is copied.
     */
    public static PersistentDataContainer copyOf(PersistentDataContainer container) {
        return container.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PersistentDataContainer other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
