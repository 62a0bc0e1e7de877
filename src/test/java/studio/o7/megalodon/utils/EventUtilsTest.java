/*
 * Checks that EventUtils delivers a sync event on the main thread and an async one off it, and
 * that calling either kind on the wrong thread throws IllegalStateException. Ping's listener
 * completes a future with whether it ran on the primary thread. A test can then read that result
 * once the call returns, or wait for it.
 */
package studio.o7.megalodon.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import studio.o7.megalodon.TestHost;

class EventUtilsTest {

    private static JavaPlugin plugin;

    @BeforeAll
    static void load() {
        plugin = TestHost.host().load(EventPlugin.class, "itemtests");
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void on(Ping ping) {
                ping.onMainThread.complete(Bukkit.isPrimaryThread());
            }
        }, plugin);
    }

    @Test
    void syncEventReachesListenerOnTheMainThread() {
        Ping ping = new Ping(false);
        // host.sync runs the call on the main thread. The listener has finished by the time
        // callEvent returns, so getNow does not wait.
        TestHost.host().sync(() -> EventUtils.callEvent(ping));
        assertTrue(ping.onMainThread.getNow(false));
    }

    @Test
    void asyncEventReachesListenerOffTheMainThread() throws Exception {
        Ping ping = new Ping(true);
        EventUtils.callEventAsync(ping, plugin);
        // The async delivery finishes on its own thread, so the result is awaited for up to five
        // seconds.
        assertFalse(ping.onMainThread.get(5, TimeUnit.SECONDS));
    }

    @Test
    void busRefusesEventsOnTheWrongThread() {
        // First an async event on the main thread, then a sync event from the test thread; both
        // throw.
        assertThrows(IllegalStateException.class, () -> TestHost.host().sync(() -> EventUtils.callEvent(new Ping(true))));
        assertThrows(IllegalStateException.class, () -> EventUtils.callEvent(new Ping(false)));
    }

    public static final class EventPlugin extends JavaPlugin {
    }

    static final class Ping extends Event {

        /**
         * Bukkit finds listeners through the static getHandlerList, so both methods return this
         * one list shared by every Ping.
         */
        private static final HandlerList HANDLERS = new HandlerList();
        final CompletableFuture<Boolean> onMainThread = new CompletableFuture<>();

        Ping(boolean async) {
            super(async);
        }

        @Override
        public HandlerList getHandlers() {
            return HANDLERS;
        }

        public static HandlerList getHandlerList() {
            return HANDLERS;
        }
    }
}
