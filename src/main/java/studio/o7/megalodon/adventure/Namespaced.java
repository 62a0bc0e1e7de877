/*
 * Builds Adventure keys in this namespace or in a suffixed sub-namespace, and tests whether a key
 * belongs to it; implementers also supply the associated plugin.
 */
package studio.o7.megalodon.adventure;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.KeyPattern;

import org.bukkit.plugin.Plugin;
import org.jspecify.annotations.NullMarked;

@NullMarked
public interface Namespaced extends net.kyori.adventure.key.Namespaced {

    default Key withValue(@KeyPattern.Value String value) {
        return Key.key(namespace(), value);
    }

    default Key subNamespaceWithValue(@KeyPattern.Namespace String subNamespace, @KeyPattern.Value String value) {
        // Example: namespace "game", subNamespace "lobby" and value "spawn" give the key
        // game_lobby:spawn.
        return Key.key(namespace() + "_" + subNamespace, value);
    }

    default boolean isFromNamespace(Key key) {
        return namespace().equalsIgnoreCase(key.namespace());
    }

    Plugin associatedPlugin();
}
