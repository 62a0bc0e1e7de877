/*
 * Tests the TestGame plugin's instance on the shared test host. They cover registry lookup by
 * interface and by name, registries receiving server events, Gson type adapters, and this server's
 * configured identity and information. All tests share one instance obtained before they run.
 */
package studio.o7.megalodon;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import studio.o7.megalodon.gson.TypeAdapter;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.registry.GameRegistry;
import studio.o7.megalodon.registry.Namespace;
import studio.o7.megalodon.server.GameServer;

class SimpleMegalodonTest {

    /**
     * The annotation's namespace is the name that registry("arena_registry") finds.
     */
    @Namespace(namespace = "arena_registry")
    interface ArenaRegistry extends GameRegistry {
    }

    static final class Arenas implements ArenaRegistry {
        final List<String> joined = new CopyOnWriteArrayList<>();

        @EventHandler
        public void onJoin(PlayerJoinEvent event) {
            joined.add(event.getPlayer().getName());
        }
    }

    record Point(int x, int y) {
    }

    /**
     * A Point is serialized as one string "x;y", so (1,2) becomes "1;2"; deserialize splits at ';'
     * and parses both parts.
     */
    static final class PointAdapter implements TypeAdapter<Point> {
        public JsonElement serialize(Point point, Type type, JsonSerializationContext context) {
            return new JsonPrimitive(point.x() + ";" + point.y());
        }

        public Point deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            String[] parts = json.getAsString().split(";");
            return new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
    }

    static Megalodon game;

    @BeforeAll
    static void start() {
        TestHost.host();
        game = Megalodon.get(Bukkit.getPluginManager().getPlugin("TestGame"));
    }

    @Test
    void registriesByClassAndRootListenToTheServer() {
        // Without a name, the registry is stored under its interface's namespace; the second is
        // stored under an explicit name.
        Arenas arenas = game.register(new Arenas());
        Arenas second = game.register(new Arenas(), "second_arenas");
        assertSame(arenas, game.registry(ArenaRegistry.class));
        assertSame(arenas, game.registry("arena_registry"));
        assertSame(second, game.registry("second_arenas"));
        // An unknown name throws rather than returning null.
        assertThrows(IllegalArgumentException.class, () -> game.registry("unknown"));

        // Both registries record the join, showing that every registered object is registered as a
        // listener.
        TestHost.host().join("Alex", java.util.Locale.ENGLISH);
        assertEquals(List.of("Alex"), arenas.joined);
        assertEquals(List.of("Alex"), second.joined);
    }

    @Test
    void gsonUsesEveryAdapterSetSoFar() {
        game.setTypeAdapter(Point.class, new PointAdapter());
        game.setTypeAdapter(Key.class, new TypeAdapter<Key>() {
            public JsonElement serialize(Key key, Type type, JsonSerializationContext context) {
                return new JsonPrimitive(key.asString());
            }

            public Key deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
                return Key.key(json.getAsString());
            }
        });
        // Expected values include quotes because each adapter writes a JSON string.
        assertEquals("\"1;2\"", game.gson().toJson(new Point(1, 2)));
        // Key.class is passed as the type because toJson without a type uses the object's runtime
        // class, which is a Key implementation rather than Key itself.
        assertEquals("\"a:b\"", game.gson().toJson(Key.key("a", "b"), Key.class));
        assertEquals(new Point(3, 4), game.gson().fromJson("\"3;4\"", Point.class));
        assertEquals(Key.key("c", "d"), game.gson().fromJson("\"c:d\"", Key.class));
    }

    @Test
    void thisServerFromTheServerConfiguration() {
        GameServer server = game.getThisServer();
        assertEquals("local", server.getId());
        assertEquals("default", server.getCluster().orElseThrow());
        assertEquals(20, server.maxPlayers());
        // Looking up this server's id returns the same object as getThisServer.
        assertSame(server, game.getServer("local").get());
        assertTrue(game.getServer("elsewhere").isEmpty());

        Translation motd = Translation.of(Key.key("testgame", "welcome"));
        server.setInformation(Key.key("testgame", "motd"), motd);
        assertEquals(motd, server.getInformation(Key.key("testgame", "motd")).orElseThrow());
    }
}
