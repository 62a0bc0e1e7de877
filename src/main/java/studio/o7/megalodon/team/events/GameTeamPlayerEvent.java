/*
 * Team event that also carries the player it concerns; the team goes to the superclass, and Lombok
 * rejects a null player.
 */
package studio.o7.megalodon.team.events;

import lombok.Getter;
import lombok.NonNull;

import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.team.GameTeam;

/**
 * Base for team events about one player.
 */
public abstract class GameTeamPlayerEvent extends GameTeamEvent {

	@Getter
	@NonNull
	private final GamePlayer player;

	protected GameTeamPlayerEvent(@NonNull GameTeam team, @NonNull GamePlayer player) {
		super(team);
		this.player = player;
	}
}
