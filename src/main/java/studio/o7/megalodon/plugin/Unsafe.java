/*
 * Holds the one PluginInstance for static access. Lombok's UtilityClass makes the members static.
 * The package-private setter allows a single assignment, and the public getter returns null until
 * that assignment happens.
 */
package studio.o7.megalodon.plugin;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.jetbrains.annotations.ApiStatus;

@UtilityClass
@ApiStatus.Internal
@SuppressWarnings("UtilityClassCanBeEnum")
public final class Unsafe {

    private PluginInstance instance;

    void instance(@NonNull PluginInstance pluginInstance) {

        // A second call throws, so the first registered instance can never be replaced.
        if (instance != null) {
            throw new IllegalArgumentException("Cannot initiate plugin twice");
        }

        instance = pluginInstance;
    }

    public PluginInstance instance() {
        return Unsafe.instance;
    }
}
