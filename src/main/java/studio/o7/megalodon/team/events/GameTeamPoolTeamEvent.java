/*
 * Adds a required team to the pool base event. The register and unregister events extend it, so
 * both carry the pool and the team.
 */
package studio.o7.megalodon.team.events;

import lombok.Getter;
import lombok.NonNull;

import studio.o7.megalodon.team.GameTeam;
import studio.o7.megalodon.team.GameTeamPool;

public abstract class GameTeamPoolTeamEvent extends GameTeamPoolEvent {
    @Getter
    @NonNull
    private final GameTeam team;

    public GameTeamPoolTeamEvent(@NonNull GameTeamPool pool, @NonNull GameTeam team) {
        super(pool);
        this.team = team;
    }
}
