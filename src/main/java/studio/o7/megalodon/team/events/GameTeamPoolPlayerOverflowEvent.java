/*
 * An event naming a pool and a player, with no cancel flag, so listeners can only react to it. The
 * class is not final, but a subclass still uses this class's HANDLER_LIST unless it declares its
 * own.
 */
package studio.o7.megalodon.team.events;

import lombok.NonNull;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.team.GameTeamPool;

public class GameTeamPoolPlayerOverflowEvent extends GameTeamPoolPlayerEvent {
	private static final HandlerList HANDLER_LIST = new HandlerList();

    public GameTeamPoolPlayerOverflowEvent(@NonNull GameTeamPool pool, @NonNull GamePlayer player) {
        super(pool, player);
    }

	@Override
	public @NotNull HandlerList getHandlers() {
		return HANDLER_LIST;
	}

	public static HandlerList getHandlerList() {
		return HANDLER_LIST;
	}
}
