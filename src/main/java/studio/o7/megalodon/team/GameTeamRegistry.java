package studio.o7.megalodon.team;

import java.util.Collection;
import java.util.Optional;

import net.kyori.adventure.key.Key;

import org.jspecify.annotations.NullMarked;

/**
 * Lookup of team pools by key. Unlike pool operations, these calls are synchronous.
 */
@NullMarked
public interface GameTeamRegistry {
  GameTeamPool registerPool(AbstractGameTeamPool value);

  void unregisterPool(GameTeamPool value);
  void unregisterPool(Key value);

  Optional<GameTeamPool> getPool(Key value);

  boolean isRegisteredPool(GameTeamPool value);
  boolean isRegisteredPool(Key value);
  Collection<GameTeamPool> getPools();
}
