/*
 * Abstract base for events about one team pool. Passing true to Event makes them asynchronous, so
 * Bukkit rejects firing them from the main server thread.
 */
package studio.o7.megalodon.team.events;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.event.Event;

import studio.o7.megalodon.team.GameTeamPool;

public abstract class GameTeamPoolEvent extends Event {
	@Getter
	@NonNull
	private final GameTeamPool pool;

	protected GameTeamPoolEvent(@NonNull GameTeamPool pool) {
		// fired asynchronously
		super(true);
		this.pool = pool;
	}
}
