/*
 * Exercises the box and state registries through one plugin loaded under the name boxtests. One
 * Arena box and three Phase states are registered once, and a listener writes every box and state
 * event into a shared list that each test clears first. Tests create instances, switch their state
 * and compare the recorded sequence. That sequence shows a state change firing a box change event,
 * then a state switch event, then an end event for the old state and a start event for the new
 * one.
 */
package studio.o7.megalodon.box;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.box.events.GameBoxChangeStateEvent;
import studio.o7.megalodon.box.events.GameBoxCreateEvent;
import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.state.GameState;
import studio.o7.megalodon.state.PredefinedStates;
import studio.o7.megalodon.state.events.GameStateEndEvent;
import studio.o7.megalodon.state.events.GameStateStartEvent;
import studio.o7.megalodon.state.events.GameStateSwitchEvent;

class GameBoxTest {

    /**
     * Thread-safe list, since the switch run through the host's sync call may fire handlers on a
     * thread other than the test's; static because the listener registered once in load() writes
     * to it for all tests.
     */
    private static final List<String> events = new CopyOnWriteArrayList<>();
    private static Megalodon megalodon;

    @BeforeAll
    static void load() {
        final BoxPlugin plugin = TestHost.host().load(BoxPlugin.class, "boxtests");
        megalodon = Megalodon.get(plugin);
        megalodon.boxRegistry().register(new Arena(plugin, "arena"));
        // Only these three Phase ids are registered, so a Phase lookup by any other id, such as
        // idle, fails.
        for (String id : List.of("running", "locked", "frozen")) megalodon.stateRegistry().register(new Phase(plugin, id));
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void on(GameBoxCreateEvent event) {
                events.add("create " + event.getBox().id());
            }

            @EventHandler
            void on(GameBoxChangeStateEvent event) {
                events.add("change " + event.getPreviousState().id() + ">" + event.getCurrentState().id());
                // Cancelling the change event for locked stops the switch before any switch, end
                // or start event fires, so the state stays idle.
                event.setCancelled(event.getCurrentState().id().equals("locked"));
            }

            @EventHandler
            void on(GameStateSwitchEvent event) {
                events.add("switch " + event.getPreviousState().id() + ">" + event.getState().id());
                // Cancelling the switch event for frozen happens after the change event has
                // already fired but before the end and start events.
                event.setCancelled(event.getState().id().equals("frozen"));
            }

            @EventHandler
            void on(GameStateEndEvent event) {
                events.add("end " + event.getState().id());
            }

            @EventHandler
            void on(GameStateStartEvent event) {
                events.add("start " + event.getState().id());
            }
        }, plugin);
    }

    @BeforeEach
    void clear() {
        events.clear();
    }

    @Test
    void registeredBoxesAndStatesAreFoundInEveryInstance() {
        // The instance for the library's own name must see the box registered through the plugin's
        // instance, so the registries are shared between instances.
        final Megalodon library = Megalodon.get("megalodon");
        assertEquals("arena", library.boxRegistry().box(Key.key("boxtests", "arena")).id());
        assertTrue(library.boxRegistry().boxes().contains(megalodon.boxRegistry().box(Key.key("boxtests", "arena"))));
        assertSame(megalodon.stateRegistry().state(Phase.class, "running"), library.stateRegistry().state(Key.key("boxtests", "running")));
        assertSame(PredefinedStates.IDLE, megalodon.stateRegistry().state(Key.key("megalodon", "idle")));
        // IDLE lives under the megalodon namespace and no Phase named idle was registered, so this
        // lookup throws.
        assertThrows(IllegalArgumentException.class, () -> megalodon.stateRegistry().state(Phase.class, "idle"));
        assertThrows(IllegalArgumentException.class, () -> megalodon.boxRegistry().create(Key.key("boxtests", "lobby")));
    }

    @Test
    void instanceTakesPlayersAndSwitchesStateFromEitherThread() {
        // Creating an instance fires the create event and adds the instance to the registry's list
        // of box instances.
        final GameBoxInstance<Arena> instance = megalodon.boxRegistry().create(Arena.class, "arena");
        assertTrue(megalodon.boxRegistry().boxInstances().contains(instance));
        final GamePlayer alex = player(), sam = player();
        instance.addPlayer(alex);
        instance.addPlayer(sam);
        // The proxy players compare by identity, so removing the second one leaves exactly the
        // first.
        instance.removePlayer(sam);
        assertEquals(List.of(alex), List.copyOf(instance.players()));
        assertSame(PredefinedStates.IDLE, instance.state());

        // The first switch is made directly from the test thread and the second through the host's
        // sync call; both return true because no handler cancels running or idle.
        assertTrue(instance.state(Key.key("boxtests", "running")));
        assertEquals("running", instance.state().id());
        assertTrue(TestHost.host().sync(() -> instance.state(PredefinedStates.IDLE)));
        assertSame(PredefinedStates.IDLE, instance.state());
        assertEquals(List.of("create arena", "change idle>running", "switch idle>running", "end idle", "start running",
                "change running>idle", "switch running>idle", "end running", "start idle"), events);
    }

    @Test
    void cancelledSwitchKeepsTheState() {
        final GameBoxInstance<?> instance = megalodon.boxRegistry().create(Key.key("boxtests", "arena"));
        // Both switches report false: locked is vetoed at the change event and frozen at the
        // switch event, and the recorded list shows how far each got.
        assertFalse(instance.state(Phase.class, "locked"));
        assertFalse(TestHost.host().sync(() -> instance.state(Phase.class, "frozen")));
        assertSame(PredefinedStates.IDLE, instance.state());
        assertEquals(List.of("create arena", "change idle>locked", "change idle>frozen", "switch idle>frozen"), events);
    }

    /**
     * Builds a GamePlayer as a dynamic proxy whose equals and hashCode use object identity, so two
     * proxies are always distinct in lists and sets; every other method answers null.
     */
    private static GamePlayer player() {
        return (GamePlayer) Proxy.newProxyInstance(GamePlayer.class.getClassLoader(), new Class<?>[]{GamePlayer.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    default -> null;
                });
    }

    public static final class BoxPlugin extends JavaPlugin {
    }

    record Arena(Plugin plugin, String id) implements GameBox {
    }

    record Phase(Plugin plugin, String id) implements GameState {
    }
}
