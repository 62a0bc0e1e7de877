/*
 * Creates shapes and keeps them in a copy-on-write list, and registers itself as an event listener
 * when constructed. On each uncancelled move or teleport it checks every shape for whether the
 * player crossed its boundary between from and to. A crossing fires an enter or leave event, and
 * if a listener cancels that event the move is cancelled and the remaining shapes are not checked.
 * Creators called without an id use a random UUID string.
 */
package studio.o7.megalodon.shapes;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.events.GamePlayerMoveEvent;
import studio.o7.megalodon.events.GamePlayerTeleportEvent;
import studio.o7.megalodon.shapes.events.GamePlayerEnterShapeEvent;
import studio.o7.megalodon.shapes.events.GamePlayerLeaveShapeEvent;
import studio.o7.megalodon.utils.EventUtils;

/**
 * The shapes of one instance. A joined player's move into or out of one of them fires the enter or
 * leave event; cancelling that event cancels the move.
 */
@NullMarked
public class SimpleGameShapeManager implements GameShapeManager, Listener {

    private final Megalodon megalodon;
    /**
     * Copy-on-write, so onMove iterates a snapshot while shapes are added. Each add copies the
     * whole list.
     */
    private final List<GameShape> shapes = new CopyOnWriteArrayList<>();

    public SimpleGameShapeManager(@NonNull Megalodon megalodon) {
        this.megalodon = megalodon;
        // Every instance registers itself with the plugin manager during construction.
        Bukkit.getPluginManager().registerEvents(this, megalodon.plugin());
    }

    @Override
    public CylinderShape createCylinderShape(String uuid, String name, int radius, int height, Location origin) {
        // add does not check ids, so two shapes may share one.
        return add(new SimpleCylinderShape(megalodon, uuid, name, radius, height, origin));
    }

    @Override
    public CylinderShape createCylinderShape(String name, int radius, int height, Location origin) {
        return createCylinderShape(UUID.randomUUID().toString(), name, radius, height, origin);
    }

    @Override
    public RectangleShape createRectangleShape(String uuid, String name, Location location1, Location location2) {
        return add(new SimpleRectangleShape(megalodon, uuid, name, location1, location2));
    }

    @Override
    public RectangleShape createRectangleShape(String name, Location location1, Location location2) {
        return createRectangleShape(UUID.randomUUID().toString(), name, location1, location2);
    }

    @Override
    public SphereShape createSphereShape(String uuid, String name, int radius, Location origin) {
        return add(new SimpleSphereShape(megalodon, uuid, name, radius, origin));
    }

    @Override
    public SphereShape createSphereShape(String name, int radius, Location origin) {
        return createSphereShape(UUID.randomUUID().toString(), name, radius, origin);
    }

    @Override
    public Collection<GameShape> getShapes(String label) {
        // Labels are matched exactly, and Stream.toList returns an unmodifiable list.
        return shapes.stream().filter(shape -> shape.getLabel().equals(label)).toList();
    }

    private <T extends GameShape> T add(T shape) {
        shapes.add(shape);
        return shape;
    }

    /**
     * Skipped when an earlier listener has already cancelled the move.
     */
    @EventHandler(ignoreCancelled = true)
    public void onMove(GamePlayerMoveEvent event) {
        for (GameShape shape : shapes) {
            // For example, moving from inside to outside gives was true and is false, so a leave
            // event is fired.
            boolean was = shape.isInside(event.getFrom()), is = shape.isInside(event.getTo());
            if (was == is) continue;
            Event crossed = is ? new GamePlayerEnterShapeEvent(event.getPlayer(), shape)
                    : new GamePlayerLeaveShapeEvent(event.getPlayer(), shape);
            EventUtils.callEvent(crossed);
            // Both event types are cast to Cancellable here. The loop stops at the first cancelled
            // event, because the player then stays where they were and later shapes receive no
            // event for this move.
            if (((Cancellable) crossed).isCancelled()) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onTeleport(GamePlayerTeleportEvent event) {
        // The teleport is passed on as a move event, so it gets the same from/to checks and
        // cancellation.
        onMove(event);
    }
}
