/*
 * Loads a plugin's JSON configuration when it is first requested, reading the data-folder file if
 * there is one and the bundled resource otherwise. Results are cached in a synchronized map keyed
 * by the plugin and the name. Later requests get the cached object, so edits to the file are not
 * seen. A configuration that is absent or unreadable is not cached and is read again on the next
 * request.
 */
package studio.o7.megalodon.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import gentle.Optional;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;

import lombok.extern.slf4j.Slf4j;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.KeyPattern;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;

/**
 * Reads "name" as {@code <data folder>/name.json}, else as the plugin's resource
 * {@code name.json}, and keeps what it loaded.
 */
@NullMarked
@Slf4j(topic = "Configurations")
public final class SimpleConfigRegistry implements ConfigRegistry {

    private final Map<Key, Configuration> loaded = Object2ObjectMaps.synchronize(new Object2ObjectLinkedOpenHashMap<>());

    @Override
    public Optional<Configuration> getConfig(final Megalodon megalodon, @KeyPattern.Value final String name) {
        final Key key = megalodon.withValue(name);
        final Configuration cached = this.loaded.get(key);
        if (cached != null) return Optional.of(cached);
        final JsonObject json = read(megalodon, name + ".json");
        if (json == null) return Optional.empty();
        final Configuration configuration = new SimpleConfiguration(key, megalodon, json);
        // When two threads load one name at once, putIfAbsent makes both return the Configuration
        // stored first and drops the other copy.
        final Configuration previous = this.loaded.putIfAbsent(key, configuration);
        return Optional.of(previous != null ? previous : configuration);
    }

    private static JsonObject read(final Megalodon megalodon, final String file) {
        final File onDisk = new File(megalodon.plugin().getDataFolder(), file);
        // A file on disk shadows the resource of the same name. When neither exists the reader is
        // null, which try-with-resources skips closing.
        try (Reader reader = onDisk.isFile()
                ? Files.newBufferedReader(onDisk.toPath(), StandardCharsets.UTF_8)
                : resource(megalodon.plugin().getResource(file))) {
            // An empty file parses to JSON null and an array is not an object; getAsJsonObject
            // then throws IllegalStateException, which the catch turns into an empty result.
            return reader == null ? null : JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | JsonParseException | IllegalStateException e) {
            // Only the exception's text is logged, not its stack trace.
            log.warn("Cannot read configuration {} of {}: {}", file, megalodon.namespace(), e.toString());
            return null;
        }
    }

    private static Reader resource(final InputStream in) {
        // Bukkit's getResource gives null when the plugin jar holds no such file.
        return in == null ? null : new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    @Override
    public boolean isLoaded(final Key key) {
        return this.loaded.containsKey(key);
    }

    @Override
    public Collection<Configuration> getLoadedConfigs() {
        synchronized (this.loaded) {
            // The copy is taken under the map's monitor so a concurrent load cannot break the
            // iteration.
            return List.copyOf(this.loaded.values());
        }
    }
}
