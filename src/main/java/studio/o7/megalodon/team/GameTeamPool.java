/*
 * Defines a keyed collection of teams that spreads players evenly, sequentially or randomly. Each
 * strategy's future completes with the players left without a team. The Collection overloads copy
 * the players into an array and delegate to the varargs form, so order follows the collection's
 * iteration order. Teams can be registered, unregistered singly or in bulk by instance or key, and
 * looked up by key.
 */
package studio.o7.megalodon.team;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.key.Key;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.adventure.Keyed;
import studio.o7.megalodon.player.GamePlayer;

@NullMarked
public interface GameTeamPool extends Keyed {
  CompletableFuture<Collection<GamePlayer>> distributePlayersEvenly(GamePlayer... players);
  default CompletableFuture<Collection<GamePlayer>> distributePlayersEvenly(Collection<GamePlayer> players) {
    return this.distributePlayersEvenly(players.toArray(GamePlayer[]::new));
  }

  CompletableFuture<Collection<GamePlayer>> distributePlayersSequentially(GamePlayer... players);
  default CompletableFuture<Collection<GamePlayer>> distributePlayersSequentially(Collection<GamePlayer> players) {
    return this.distributePlayersSequentially(players.toArray(GamePlayer[]::new));
  }

  CompletableFuture<Collection<GamePlayer>> distributePlayersRandomly(GamePlayer... players);
  default CompletableFuture<Collection<GamePlayer>> distributePlayersRandomly(Collection<GamePlayer> players) {
    return this.distributePlayersRandomly(players.toArray(GamePlayer[]::new));
  }

  boolean isPlayerAlreadyInTeam(GamePlayer player);

  /**
   * Registration takes only AbstractGameTeam, while unregistering and lookup work with any
   * GameTeam.
   */
  CompletableFuture<GameTeam> registerTeam(AbstractGameTeam team);

  CompletableFuture<Void> unregisterTeam(GameTeam team);
  CompletableFuture<Void> unregisterTeams(GameTeam... teams);

  CompletableFuture<Void> unregisterTeam(Key key);
  CompletableFuture<Void> unregisterTeams(Key... keys);

  Optional<GameTeam> getTeam(Key key);

  boolean isRegisteredTeam(GameTeam team);
  boolean isRegisteredTeam(Key key);
  Collection<GameTeam> getRegisteredTeams();
}
