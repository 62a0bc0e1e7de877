/*
 * Adds the teleport cause to the player and locations of the move event. It keeps a static handler
 * list of its own, which Bukkit finds through getHandlerList, so listeners can subscribe to
 * teleports separately from moves.
 */
package studio.o7.megalodon.events;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Location;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.player.GamePlayer;

/**
 * A move that the server makes by teleporting the player; synchronous and cancellable like the
 * move event.
 */
public sealed class GamePlayerTeleportEvent extends GamePlayerMoveEvent permits GamePlayerPortalEvent {

    /**
     * Static, so all instances of this class share one list of registered listeners.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    @Getter
    @NonNull
    private final PlayerTeleportEvent.TeleportCause cause;

    public GamePlayerTeleportEvent(@NonNull GamePlayer player, @NonNull Location from, @NonNull Location to,
                                   PlayerTeleportEvent.@NonNull TeleportCause cause) {
        super(player, from, to);
        this.cause = cause;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
