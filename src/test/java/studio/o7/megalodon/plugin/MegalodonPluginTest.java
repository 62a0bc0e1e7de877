package studio.o7.megalodon.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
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
        awaitEvents(game, 1);
        GameServerReadyEvent ready = (GameServerReadyEvent) game.events.get(0);
        assertEquals("local", ready.getServer().getId());

        Megalodon megalodon = Megalodon.get(game);
        assertEquals("testgame", megalodon.namespace());
        assertSame(megalodon, Megalodon.get("TESTGAME"));
        assertSame(Bukkit.getPluginManager().getPlugin("megalodon"), megalodon.libraryPlugin());
        assertThrows(IllegalArgumentException.class, () -> Megalodon.get("nosuchplugin"));

        // A plugin without an instance still listens when megalodon disables.
        Observer observer = host.load(Observer.class, "observer");
        MegalodonPlugin plugin = (MegalodonPlugin) Unsafe.instance();
        host.sync(() -> plugin.setEnabled(false));
        assertEquals("local", observer.stopped.getServer().getId());
        assertEquals(1, game.events.size(), "instances shut down before the stop event");
        assertTrue(plugin.workPool().isShutdown());
    }

    public static final class Observer extends JavaPlugin implements Listener {
        GameServerStopEvent stopped;

        @Override
        public void onEnable() {
            Bukkit.getPluginManager().registerEvents(this, this);
        }

        @EventHandler
        public void onStop(GameServerStopEvent event) {
            stopped = event;
        }
    }

    private static void awaitEvents(TestGamePlugin game, int count) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(5).toNanos();
        while (game.events.size() < count && System.nanoTime() < end) Thread.sleep(10);
    }
}
