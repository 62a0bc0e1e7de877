/*
 * Defines lookup and registration of team pools by key; unlike the pool's own methods, these calls
 * return plain values rather than futures.
 */
package studio.o7.megalodon.team;

import java.util.Collection;
import java.util.Optional;

import net.kyori.adventure.key.Key;

import org.jspecify.annotations.NullMarked;

@NullMarked
public interface GameTeamRegistry {
  GameTeamPool registerPool(AbstractGameTeamPool pool);

  void unregisterPool(GameTeamPool pool);
  void unregisterPool(Key key);

  Optional<GameTeamPool> getPool(Key key);

  boolean isRegisteredPool(GameTeamPool pool);
  boolean isRegisteredPool(Key key);
  Collection<GameTeamPool> getPools();
}
