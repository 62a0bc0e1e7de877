/*
 * Reads JSON configurations through a library instance bound to the plugin named TestGame. It
 * covers typed getters with defaults on a bundled resource, the cache of loaded configurations, a
 * data-folder file, a missing path, and a custom Gson adapter registered on the instance.
 */
package studio.o7.megalodon.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.gson.TypeAdapter;

class SimpleConfigRegistryTest {

    static Megalodon game;

    @BeforeAll
    static void start() {
        // Called first so the host is running before the plugin manager is asked for TestGame.
        TestHost.host();
        game = Megalodon.get(Bukkit.getPluginManager().getPlugin("TestGame"));
    }

    @Test
    void resourceReadWithTypedGetters() {
        Configuration config = game.configOrEmpty("settings/game");
        assertEquals(3, config.int32OrZero("rounds"));
        // The untyped getter returns rounds as the Double 3.0, and int32OrZero converts it to the
        // int 3.
        assertEquals(3.0, config.object("rounds").orElseThrow());
        assertEquals("Arena", config.stringOrElse("name", "?"));
        assertTrue(config.boolOrFalse("enabled"));
        assertEquals(NamedTextColor.RED, config.namedTextColorOrElse("color", NamedTextColor.GRAY));
        assertEquals(Material.DIAMOND, config.materialOrElse("block", Material.STONE));
        assertEquals(Duration.ofSeconds(90), config.durationOrElse("duration", Duration.ZERO));
        assertEquals(List.of("a", "b"), config.listOrEmpty("tags"));
        // tags holds a list, so reading it as a map yields the empty default, just as name read as
        // an Integer below yields empty.
        assertEquals(Map.of(), config.mapOrEmpty("tags"));
        assertTrue(config.object("name", Integer.class).isEmpty());
        assertEquals(7, config.int32OrElse("missing", 7));

        // A second lookup of the same path returns the cached instance rather than reading the
        // file again.
        assertSame(config, game.config("settings/game").get());
        assertTrue(game.configRegistry().isLoaded(game.withValue("settings/game")));
        assertTrue(game.configRegistry().getLoadedConfigs().contains(config));
    }

    @Test
    void dataFolderFileComesFirstAndMissingIsEmpty() throws Exception {
        File file = new File(game.plugin().getDataFolder(), "settings/owner.json");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), "{\"rounds\": 5}");
        // The data-folder file is read for this path, giving rounds the value 5.
        assertEquals(5, game.configOrEmpty("settings/owner").int32OrZero("rounds"));

        assertTrue(game.config("settings/none").isEmpty());
        assertInstanceOf(EmptyConfiguration.class, game.configOrEmpty("settings/none"));
        assertFalse(game.configRegistry().isLoaded(game.withValue("settings/none")));
    }

    @Test
    void typedObjectsGoThroughTheInstanceGson() {
        game.setTypeAdapter(int[].class, new SpawnAdapter());
        int[] spawn = game.configOrEmpty("settings/game").object("spawn", int[].class).orElseThrow();
        // The spawn value is read as a string and split on commas, so 4,64,-2 becomes the array 4,
        // 64, -2.
        assertArrayEquals(new int[]{4, 64, -2}, spawn);
    }

    static final class SpawnAdapter implements TypeAdapter<int[]> {
        public JsonElement serialize(int[] src, Type type, JsonSerializationContext context) {
            // Writes the first three elements joined by commas; a shorter array throws an index
            // error.
            return new JsonPrimitive(src[0] + "," + src[1] + "," + src[2]);
        }

        public int[] deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            return Arrays.stream(json.getAsString().split(",")).mapToInt(Integer::parseInt).toArray();
        }
    }
}
