/*
 * Helpers derived from key(): its namespace and value parts, its string form, key equality checks,
 * and a lookup of the loaded plugin whose name equals the namespace.
 */
package studio.o7.megalodon.adventure;

import java.util.Objects;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.jspecify.annotations.NullMarked;

@NullMarked
public interface Keyed extends net.kyori.adventure.key.Keyed {

    default String namespace() {
        return key().namespace();
    }

    default String name() {
        return key().value();
    }

    default String asString() {
        return key().asString();
    }

    default boolean matches(Key key) {
        return key().equals(key);
    }

    default boolean matches(String keyString) {
        // Case-insensitive on the full string form, unlike matches(Key), which relies on
        // Key.equals.
        return asString().equalsIgnoreCase(keyString);
    }

    default boolean sameKey(Keyed other) {
        return key().equals(other.key());
    }

    default Plugin associatedPlugin() {
        // Throws NullPointerException when no plugin with the namespace's name is loaded.
        return Objects.requireNonNull(Bukkit.getPluginManager().getPlugin(namespace()));
    }

}
