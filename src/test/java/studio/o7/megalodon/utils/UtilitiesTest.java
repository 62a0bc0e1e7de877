/*
 * Covers two small helpers: UUIDUtils.normalize, which puts a pair of UUIDs in one order, and the
 * key and configuration helpers of a Megalodon instance.
 */
package studio.o7.megalodon.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import net.kyori.adventure.key.Key;

import org.junit.jupiter.api.Test;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.config.Configuration;

class UtilitiesTest {

    @Test
    void uuidPairsComeOutInOneOrder() {
        UUID small = new UUID(0, 1), large = new UUID(0, 2);
        // Both argument orders give the same pair, with the smaller UUID (0,1) on the left.
        assertEquals(UUIDUtils.normalize(small, large), UUIDUtils.normalize(large, small));
        assertEquals(small, UUIDUtils.normalize(large, small).left());
    }

    @Test
    void keyHelpersWorkOnAnInstanceAndItsConfigurations() {
        // Called to make sure the host is up and TestGame is loaded.
        TestHost.host();
        Megalodon game = Megalodon.get("TestGame");
        assertEquals(Key.key("testgame", "lobby"), game.withValue("lobby"));
        // A sub-namespace joins the namespace and the sub name with an underscore.
        assertEquals(Key.key("testgame_arena", "one"), game.subNamespaceWithValue("arena", "one"));
        assertTrue(game.isFromNamespace(Key.key("testgame", "x")));
        assertFalse(game.isFromNamespace(Key.key("megalodon", "x")));

        Configuration config = game.configOrEmpty("settings/game");
        assertEquals("settings/game", config.name());
        // matches ignores case and accepts the plugin name before a colon.
        assertTrue(config.matches("TestGame:Settings/Game"));
        assertSame(game.plugin(), config.associatedPlugin());
    }
}
