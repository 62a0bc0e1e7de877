/*
 * Abstract base for Bukkit events about one team. It holds a non-null team, and its constructor
 * passes true to Event, which marks every subclass as asynchronous.
 */
package studio.o7.megalodon.team.events;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.event.Event;

import studio.o7.megalodon.team.GameTeam;

public abstract class GameTeamEvent extends Event {
	@Getter
	@NonNull
	private final GameTeam team;

	protected GameTeamEvent(@NonNull GameTeam team) {
		// fired asynchronously
		super(true);
		this.team = team;
	}
}
