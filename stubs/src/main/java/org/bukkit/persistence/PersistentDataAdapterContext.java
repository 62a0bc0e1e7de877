/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.persistence;

/**
 * Context handed to a {@link PersistentDataType} while it converts.
 */
public interface PersistentDataAdapterContext {
}
