/*
 * A pool-and-team event for a team being registered in a pool. It cannot be cancelled, and through
 * GameTeamPoolEvent it is fired asynchronously, so listeners run off the main thread.
 */
package studio.o7.megalodon.team.events;

import lombok.NonNull;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.team.GameTeam;
import studio.o7.megalodon.team.GameTeamPool;

public final class GameTeamPoolRegisterTeamEvent extends GameTeamPoolTeamEvent {
	private static final HandlerList HANDLER_LIST = new HandlerList();

    public GameTeamPoolRegisterTeamEvent(@NonNull GameTeamPool pool, @NonNull GameTeam team) {
        super(pool, team);
    }

	@Override
	public @NotNull HandlerList getHandlers() {
		return HANDLER_LIST;
	}

	public static HandlerList getHandlerList() {
		return HANDLER_LIST;
	}
}
