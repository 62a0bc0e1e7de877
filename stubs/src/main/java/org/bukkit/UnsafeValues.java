/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit;

import org.bukkit.advancement.Advancement;

/**
 * Server internals that plugins reach through {@link Bukkit#getUnsafe()}.
 */
public interface UnsafeValues {

    /**
     * Loads an advancement from its JSON; fails when one of that key is loaded already.
     */
    Advancement loadAdvancement(NamespacedKey key, String advancement);

    boolean removeAdvancement(NamespacedKey key);
}
