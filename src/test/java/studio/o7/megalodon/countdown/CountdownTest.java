/*
 * Runs a one-second countdown through the registry while a listener records its lifecycle events,
 * and renders the countdown MiniMessage tag. The first test follows the order register, run,
 * pause, resume, finish, reset, unregister. It checks both the messages the joined player received
 * and the event names. The second test checks long and short time formats in two languages.
 */
package studio.o7.megalodon.countdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.countdown.events.GameCountdownFinishEvent;
import studio.o7.megalodon.countdown.events.GameCountdownPauseEvent;
import studio.o7.megalodon.countdown.events.GameCountdownResetEvent;
import studio.o7.megalodon.countdown.events.GameCountdownResumeEvent;
import studio.o7.megalodon.countdown.events.GameCountdownStartEvent;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.plugin.Unsafe;
import studio.o7.megalodon.team.TeamTestsPlugin;
import studio.o7.megalodon.theme.MessageType;

class CountdownTest {

    @Test
    void countdownRunsThroughTheRegistryPausesResumesFinishesAndResets() throws Exception {
        TeamTestsPlugin plugin = TestHost.host().load(TeamTestsPlugin.class, "teamtests");
        StandInPlayer cora = TestHost.host().join("Cora", Locale.ENGLISH);
        List<String> events = new CopyOnWriteArrayList<>();
        CompletableFuture<Void> finishEvent = new CompletableFuture<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler void on(GameCountdownStartEvent e) { events.add("Start"); }
            @EventHandler void on(GameCountdownPauseEvent e) { events.add("Pause"); }
            @EventHandler void on(GameCountdownResumeEvent e) { events.add("Resume"); }
            @EventHandler void on(GameCountdownFinishEvent e) { events.add("Finish"); finishEvent.complete(null); }
            @EventHandler void on(GameCountdownResetEvent e) { events.add("Reset"); }
        }, plugin);
        Launch launch = new Launch(Megalodon.get(plugin), Megalodon.get(plugin).getPlayer(cora));
        GameCountdownRegistry registry = Unsafe.instance().countdownRegistry();

        registry.registerCountdown(launch);
        registry.run(launch.key()).join();
        // Waits for the tick at one second left, so the pause below hits a running countdown.
        launch.ticked.get(2, TimeUnit.SECONDS);
        launch.pause().join();
        // 1.2 s is longer than the one second left, so a countdown that kept ticking would have
        // finished.
        Thread.sleep(1200);
        assertFalse(launch.finished.isDone(), "a paused countdown skips its ticks");
        assertEquals(List.of(launch), registry.getRunningCountdowns());
        launch.resume().join();
        launch.finished.get(2, TimeUnit.SECONDS);
        // Drops each message's prefix up to and including the » and the space after it, leaving
        // the translated text.
        assertEquals(List.of("Launch in 1 second", "Launched!"), cora.messages.stream()
                .map(PlainTextComponentSerializer.plainText()::serialize).map(m -> m.substring(m.indexOf('»') + 2)).toList());

        finishEvent.get(2, TimeUnit.SECONDS);
        launch.reset().join();
        assertEquals(List.of("Start", "Pause", "Resume", "Finish", "Reset"), events);
        // Reset restores the start value of one second and takes the countdown out of the running
        // list.
        assertEquals(1, launch.getRemaining());
        assertFalse(registry.isRunning(launch.key()));
        registry.unregisterCountdown(launch);
        assertTrue(registry.getRegisteredCountdowns().isEmpty());
        // Running a key that is no longer registered fails; join wraps that failure, so any
        // exception is accepted.
        assertThrows(Exception.class, () -> registry.run(launch.key()).join());
    }

    @Test
    void tagRendersLongAndShortFormsInTheLocaleGiven() {
        TestHost.host();
        // 93601 seconds render as 1 day, 2 hours and 1 second: the zero minutes are left out, and
        // each unit is singular or plural to match.
        assertEquals("1 day 2 hours 1 second", tag("<t>", 86400 + 7200 + 1));
        assertEquals("0 seconds", tag("<t>", 0));
        assertEquals("1 Tag 2 Stunden 1 Sekunde", tag("<t:de>", 86400 + 7200 + 1));
        // 433 days plus 3661 seconds split as 365 days to 1y, 60 to 02mo, 7 to 01w and 1 to 01d,
        // then 01:01:01 for the hours, minutes and seconds.
        assertEquals("1y 02mo 01w 01d 01:01:01", tag("<t:en:short>", (365 + 60 + 8) * 86400 + 3661));
    }

    private static String tag(String text, long seconds) {
        // Resolves the tag named by the first argument for the given seconds inside the
        // MiniMessage text, then serializes the result to plain text.
        return PlainTextComponentSerializer.plainText().serialize(MiniMessage.miniMessage().deserialize(text, CountdownTag.countdown("t", seconds)));
    }

    /** A one-second countdown telling its player the time left and the launch. */
    private static final class Launch extends AbstractCountdown {

        final CompletableFuture<Void> ticked = new CompletableFuture<>();
        final CompletableFuture<Void> finished = new CompletableFuture<>();
        private final GamePlayer player;

        Launch(Megalodon megalodon, GamePlayer player) {
            super(megalodon, "launch", 1);
            this.player = player;
            // Fires when one second is left, sends the tick message with the current time
            // placeholder, and releases the test waiting on ticked.
            onSecond(1, () -> {
                player.sendMessage(Translation.of(megalodon, "launch_tick"), MessageType.INFORMATION, getCurrentPlaceholder("time"));
                ticked.complete(null);
            });
        }

        @Override
        protected void onFinish() {
            // Sent by key rather than by Translation; completing finished lets the test stop
            // waiting.
            player.sendMessage(Key.key("teamtests", "launch_done"), MessageType.INFORMATION);
            finished.complete(null);
        }

        @Override
        protected void onPause() {
        }

        @Override
        protected void onResume() {
        }
    }
}
