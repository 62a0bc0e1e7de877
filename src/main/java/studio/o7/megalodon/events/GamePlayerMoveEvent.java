/*
 * Cancellable synchronous event for a GamePlayer moving from one Location to another, where
 * listeners may rewrite either endpoint. Only GamePlayerTeleportEvent may extend it, since the
 * class is sealed.
 */
package studio.o7.megalodon.events;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.player.GamePlayer;

public sealed class GamePlayerMoveEvent extends Event implements Cancellable permits GamePlayerTeleportEvent {

    private static final HandlerList HANDLER_LIST = new HandlerList();

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }

    @Getter
    @NonNull
    private final GamePlayer player;
    /**
     * Starts false; listeners flip it through setCancelled.
     */
    private boolean cancelled;

    /**
     * Not final, so listeners can redirect the move through setTo or setFrom.
     */
    @Getter
    @NonNull
    private Location from, to;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public GamePlayerMoveEvent(@NonNull GamePlayer player, @NonNull Location from, @NonNull Location to) {
        this.player = player;
        this.from = from;
        this.to = to;
    }

    public void setTo(@NonNull Location to) {
        this.to = to;
    }

    public void setFrom(@NonNull Location from) {
        this.from = from;
    }
}
