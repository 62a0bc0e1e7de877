/*
 * Teleport event for a GamePlayer passing through a portal, which also carries portal settings
 * that listeners may change: whether a portal may be created, a creation radius and a search
 * radius. It inherits the player, endpoints and cancellation from GamePlayerMoveEvent through
 * GamePlayerTeleportEvent.
 */
package studio.o7.megalodon.events;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.player.GamePlayer;

public final class GamePlayerPortalEvent extends GamePlayerTeleportEvent {

    /**
     * Its own list overrides the parent's getHandlers, so dispatch of this event reaches only
     * listeners registered for this class, not those registered for GamePlayerMoveEvent.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    @Getter
    @Setter
    private boolean canCreatePortal;

    @Getter
    @Setter
    private int creationRadius;

    @Getter
    @Setter
    private int searchRadius;

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }

    public GamePlayerPortalEvent(@NonNull GamePlayer player,
                                  @NonNull Location from, @NonNull Location to,
                                  PlayerTeleportEvent.@NonNull TeleportCause cause,
                                  boolean canCreatePortal, int creationRadius, int searchRadius) {
        // Player, endpoints and cause go to the parent, whose null checks run before the portal
        // settings are stored.
        super(player, from, to, cause);
        this.canCreatePortal = canCreatePortal;
        this.creationRadius = creationRadius;
        this.searchRadius = searchRadius;
    }
}
