/*
 * Checks the library plugin's lifecycle as the TestGame plugin sees it on the shared test host.
 * After startup the game gets a ready event for the server "local" and can find its Megalodon
 * instance by plugin or by name. When the library plugin is disabled, the game gets a stop event
 * and the work pool ends shut down.
 */
package studio.o7.megalodon.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import standin.StandInHost;
import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestGamePlugin;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.events.GameServerReadyEvent;
import studio.o7.megalodon.events.GameServerStopEvent;

class MegalodonPluginTest {

    @Test
    void startsReadyHandsOutInstancesAndStops() throws InterruptedException {
        StandInHost host = TestHost.host();
        TestGamePlugin game = (TestGamePlugin) Bukkit.getPluginManager().getPlugin("TestGame");
        // The ready event reaches the game's list asynchronously, so the test polls for it. If it
        // never arrives, get(0) below fails.
        awaitEvents(game, 1);
        GameServerReadyEvent ready = (GameServerReadyEvent) game.events.get(0);
        assertEquals("local", ready.getServer().getId());

        Megalodon megalodon = Megalodon.get(game);
        assertEquals("testgame", megalodon.namespace());
        // The upper-cased name finds the very same instance, so lookup by name ignores case and
        // returns one cached instance per plugin.
        assertSame(megalodon, Megalodon.get("TESTGAME"));
        assertSame(Bukkit.getPluginManager().getPlugin("megalodon"), megalodon.libraryPlugin());
        assertThrows(IllegalArgumentException.class, () -> Megalodon.get("nosuchplugin"));

        // A game holding an instance hears the stop event before its instance shuts down.
        MegalodonPlugin plugin = (MegalodonPlugin) Unsafe.instance();
        host.sync(() -> plugin.setEnabled(false));
        // The stop event is the second event the game recorded, after the ready event.
        assertEquals("local", ((GameServerStopEvent) game.events.get(1)).getServer().getId());
        assertTrue(plugin.workPool().isShutdown());
    }

    private static void awaitEvents(TestGamePlugin game, int count) throws InterruptedException {
        // Polls every 10 ms against a five-second deadline taken from nanoTime. It returns quietly
        // on timeout, leaving the caller's assertions to fail.
        long end = System.nanoTime() + Duration.ofSeconds(5).toNanos();
        while (game.events.size() < count && System.nanoTime() < end) Thread.sleep(10);
    }
}
