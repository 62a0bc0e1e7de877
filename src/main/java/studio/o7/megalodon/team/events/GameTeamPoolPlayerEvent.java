/*
 * Pool event that also carries the player it concerns; the pool goes to the superclass, and Lombok
 * rejects a null player.
 */
package studio.o7.megalodon.team.events;

import lombok.Getter;
import lombok.NonNull;

import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.team.GameTeamPool;

/**
 * Base for pool events about one player.
 */
public abstract class GameTeamPoolPlayerEvent extends GameTeamPoolEvent {

	@Getter
	@NonNull
	private final GamePlayer player;

	protected GameTeamPoolPlayerEvent(@NonNull GameTeamPool pool, @NonNull GamePlayer player) {
		super(pool);
		this.player = player;
	}
}
