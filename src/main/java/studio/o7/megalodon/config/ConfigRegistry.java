package studio.o7.megalodon.config;

import gentle.Optional;

import java.util.Collection;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.KeyPattern;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;

/**
 * Registry for storing configurations.
 */
@NullMarked
public interface ConfigRegistry {

	/**
	 * Get a configuration or an empty one if absent
	 *
	 * @param key the configuration name
	 * @return the configuration or an empty one if absent
	 */
	default Configuration getConfigOrEmpty(final Key key) {
		// A new EmptyConfiguration is built on every call, even when the configuration exists,
		// because orElse receives its argument already evaluated.
		return getConfig(key).orElse(new EmptyConfiguration());
	}

	/**
	 * Get a configuration or an empty one if absent
	 *
	 * @param megalodon the owning service
	 * @param name the configuration name
	 * @return the configuration or an empty one if absent
	 */
	default Configuration getConfigOrEmpty(final Megalodon megalodon,
										   @KeyPattern.Value final String name) {

		// Callers cannot tell a missing configuration from an empty one.
		return getConfig(megalodon, name).orElse(new EmptyConfiguration());
	}

	/**
	 * Get a configuration using a namespacedkey.
	 *
	 * @param key the configuration name
	 * @return the optional configuration
	 */
	default Optional<Configuration> getConfig(final Key key) {
		// The namespace selects the owning service and the value becomes the name; a key "foo:bar"
		// looks up "bar" under Megalodon.get("foo").
		return getConfig(Megalodon.get(key.namespace()), key.value());
	}

	/**
	 * Get a configuration using simple name.
	 *
	 * @param megalodon the owning service
	 * @param name the configuration name
	 * @return the optional configuration
	 */
	Optional<Configuration> getConfig(final Megalodon megalodon,
									  @KeyPattern.Value final String name);

	/**
	 * Check if a simple configuration is loaded in cache
	 * @param key the configuration key
	 * @return if the configuration is loaded
	 */
	boolean isLoaded(Key key);

	/**
	 * Get all loaded configurations
	 *
	 * @return all loaded configurations
	 */
	Collection<Configuration> getLoadedConfigs();
}
