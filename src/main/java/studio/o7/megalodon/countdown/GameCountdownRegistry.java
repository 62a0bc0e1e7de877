/*
 * Contract for a registry that tracks countdowns by key or by instance, and lets callers register,
 * look up, run and query which countdowns are registered or running.
 */
package studio.o7.megalodon.countdown;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.key.Key;

import org.jspecify.annotations.NullMarked;

@NullMarked
public interface GameCountdownRegistry {

  /**
   * Registration takes the abstract base type rather than any GameCountdown.
   */
  GameCountdown registerCountdown(final AbstractCountdown timer);
  void unregisterCountdown(final GameCountdown timer);
  void unregisterCountdown(final Key key);

  Optional<GameCountdown> getCountdown(final Key key);

  CompletableFuture<Void> run(final Key key);
  CompletableFuture<Void> run(final GameCountdown timer);

  boolean isRunning(final GameCountdown timer);
  boolean isRunning(final Key key);

  boolean isRegistered(final Key key);
  boolean isRegistered(final GameCountdown timer);

  Collection<GameCountdown> getRunningCountdowns();
  Collection<GameCountdown> getRegisteredCountdowns();
}
