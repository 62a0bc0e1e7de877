/*
 * An event signalling that a team's state changed. It carries only the team, cannot be cancelled,
 * and inherits the asynchronous flag from GameTeamEvent.
 */
package studio.o7.megalodon.team.events;

import lombok.NonNull;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.team.GameTeam;

public final class GameTeamUpdateEvent extends GameTeamEvent {
    private static final HandlerList HANDLER_LIST = new HandlerList();

    public GameTeamUpdateEvent(@NonNull GameTeam team) {
        super(team);
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }

}
