/*
 * Publishes a second server's record through its own SimpleGameServerRegistry, then looks it up
 * through the library's instance on the same host. The record's id and cluster come from a
 * server.json written into the second plugin's folder before it loads. Its player counts match the
 * host's, and a translated information entry round-trips as its key. Shutting the second registry
 * down removes the record again.
 */
package studio.o7.megalodon.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.key.Key;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import standin.StandInHost;
import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.plugin.Unsafe;

class SimpleGameServerRegistryTest {

    public static final class SecondServer extends JavaPlugin {
    }

    @Test
    void anotherServersRecordIsFound() throws IOException {
        StandInHost host = TestHost.host();
        File folder = new File("target/standin/plugins/second");
        // mkdirs returns false when the folder already exists, so isDirectory is checked first and
        // reruns over a kept target folder still pass.
        assertTrue(folder.isDirectory() || folder.mkdirs());
        // Written before the plugin loads, so its instance takes the id "second" and the cluster
        // "games".
        Files.writeString(new File(folder, "server.json").toPath(), "{\"id\": \"second\", \"cluster\": \"games\"}");
        Megalodon second = Megalodon.get(host.load(SecondServer.class, "second"));
        SimpleGameServerRegistry registry = new SimpleGameServerRegistry(second);
        Key map = Key.key("second", "map");
        registry.getThisServer().setInformation(map, Translation.of(second, "maps.lava"));
        // The entry keyed "second:map" holds the translation "maps.lava", and it comes back as the
        // key "second:maps.lava" in the plugin's namespace.
        registry.publish();

        GameServer found = Megalodon.get("megalodon").getServer("second").orElseThrow(AssertionError::new);
        assertEquals(Optional.of("games"), found.getCluster());
        assertEquals(host.getOnlinePlayers().size(), found.onlinePlayers());
        assertEquals(host.getMaxPlayers(), found.maxPlayers());
        assertEquals(Key.key("second", "maps.lava"), found.getInformation(map).orElseThrow().key());
        // Exactly two servers are online: the library's own "local" and the published "second".
        assertEquals(Set.of("local", "second"), Unsafe.instance().serverRegistry().getOnlineServers().stream()
                .map(GameServer::getId).collect(Collectors.toSet()));

        registry.shutdown();
        assertTrue(Megalodon.get("megalodon").getServer("second").isEmpty());
    }
}
