/*
 * A cancellable event about a player joining a team, built from a non-null team and player and
 * handed to the superclass. The static handler list and getHandlerList follow Bukkit's per-class
 * registration convention.
 */
package studio.o7.megalodon.team.events;

import lombok.NonNull;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.team.GameTeam;

public final class GameTeamPlayerJoinEvent extends GameTeamPlayerEvent implements Cancellable {
	private static final HandlerList HANDLER_LIST = new HandlerList();

	/**
	 * Starts false. A listener flips it through setCancelled, and whoever fires the event reads it
	 * back with isCancelled once dispatch finishes.
	 */
	private boolean cancel = false;

	public GameTeamPlayerJoinEvent(@NonNull GameTeam team, @NonNull GamePlayer player) {
        super(team, player);
    }

	@Override
	public @NotNull HandlerList getHandlers() {
		return HANDLER_LIST;
	}

	public static HandlerList getHandlerList() {
		return HANDLER_LIST;
	}

	public boolean isCancelled() {
		return this.cancel;
	}

	public void setCancelled(boolean value) {
		this.cancel = value;
	}
}
