/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.persistence;

/**
 * Something that carries a {@link PersistentDataContainer}.
 */
public interface PersistentDataHolder {

    PersistentDataContainer getPersistentDataContainer();
}
