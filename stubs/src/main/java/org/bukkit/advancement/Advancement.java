/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.advancement;

import org.bukkit.NamespacedKey;

/**
 * An advancement the server has loaded.
 */
public interface Advancement {

    NamespacedKey getKey();
}
