/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;

/**
 * A plugin the server loads.
 */
public interface Plugin {

    String getName();

    File getDataFolder();

    boolean isEnabled();

    /**
     * A resource of the plugin, or null when it has none of that name.
     */
    InputStream getResource(String filename);

    void onEnable();

    void onDisable();
}
