/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit;

import java.util.Locale;

/**
 * A namespace and a key, written "namespace:key".
 */
public record NamespacedKey(String namespace, String key) {

    public NamespacedKey {
        namespace = namespace.toLowerCase(Locale.ROOT);
        key = key.toLowerCase(Locale.ROOT);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    public static NamespacedKey fromString(String string) {
        int colon = string.indexOf(':');
        return colon < 0 ? minecraft(string) : new NamespacedKey(string.substring(0, colon), string.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
