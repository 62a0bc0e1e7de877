/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;

import org.bukkit.plugin.Plugin;

/**
 * Base of a plugin class; the server names it and gives it its data folder before enabling it.
 */
public abstract class JavaPlugin implements Plugin {

    private String name;
    private File dataFolder;
    private boolean enabled;

    /**
     * Called by the server once, before the plugin is enabled.
     */
    public final void init(String name, File dataFolder) {
        if (this.name != null) throw new IllegalStateException("Plugin already initialized");
        this.name = name;
        this.dataFolder = dataFolder;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables or disables the plugin, calling onEnable or onDisable on a change.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override
    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String toString() {
        return name;
    }
}
