/*
 * Groups teams under a synchronized map keyed by each team's key and places players into them by
 * one of three strategies. Each strategy runs on the plugin work pool and blocks on every team's
 * addPlayer future in turn. Players are therefore placed one at a time, and each choice sees the
 * counts left by the previous one. A player already in any team of the pool is skipped and not
 * reported. Registering and unregistering fire pool events and call protected hooks.
 */
package studio.o7.megalodon.team;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import lombok.extern.slf4j.Slf4j;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.KeyPattern;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.config.Configuration;
import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.plugin.Unsafe;
import studio.o7.megalodon.team.events.GameTeamPoolPlayerOverflowEvent;
import studio.o7.megalodon.team.events.GameTeamPoolRegisterTeamEvent;
import studio.o7.megalodon.team.events.GameTeamPoolUnregisterTeamEvent;
import studio.o7.megalodon.utils.EventUtils;

/**
 * Pool of teams keyed by team key. Each distribute method completes with the players that found no
 * team with room or that the team refused.
 */
@NullMarked
@Slf4j(topic = "GameTeamPools")
public abstract class AbstractGameTeamPool implements GameTeamPool {

  /**
   * Keyed by GameTeam.key(), so registering a second team with the same key replaces the first.
   */
  private final Map<Key, GameTeam> teams = Object2ObjectMaps.synchronize(new Object2ObjectArrayMap<>());

  /* immutables */
  protected final Megalodon megalodon;
  protected final Key key;
  protected final Configuration config;

  /**
   * Settings come from the "team_pools/<value>" configuration.
   */
  public AbstractGameTeamPool(Megalodon megalodon, @KeyPattern.Value String value) {
    this.megalodon = megalodon;
    this.key = megalodon.withValue(value);
    this.config = megalodon.configOrEmpty("team_pools/" + value);

    log.info("Initialized GameTeamPool `{}`", key.asString());
  }

  /**
   * No-op extension points, called on the work-pool thread after the matching event has fired.
   */
  protected void onRegister(GameTeam team) {}
  protected void onUnregister(GameTeam team) {}
  protected void onOverflow(GamePlayer player) {}

  @Override
  public final CompletableFuture<Collection<GamePlayer>> distributePlayersEvenly(GamePlayer... players) {
    return CompletableFuture.supplyAsync(() -> {
      // With no teams, the players are not reported as overflow; the future completes with an
      // empty list instead.
      if (players.length == 0 || this.teams.isEmpty()) return Collections.emptyList();

      ObjectArrayList<GamePlayer> overflow = new ObjectArrayList<>();
      for (GamePlayer player : players) {
        if (this.isPlayerAlreadyInTeam(player)) continue;

        GameTeam target = this.getRegisteredTeams()
            .stream()
            .filter(team -> team.getPlayerCount() < team.getSize())
            .min(Comparator.comparingInt(GameTeam::getPlayerCount))
            .orElse(null);
        // A player that no team has room for, or that the team refuses, overflows.
        if (target == null || !target.addPlayer(player).join()) {
          EventUtils.callEvent(new GameTeamPoolPlayerOverflowEvent(this, player));
          this.onOverflow(player);
          overflow.add(player);
        }
      }

      return overflow;
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Collection<GamePlayer>> distributePlayersSequentially(GamePlayer... players) {
    return CompletableFuture.supplyAsync(() -> {
      if (players.length == 0 || this.teams.isEmpty()) return Collections.emptyList();

      // Snapshot of the teams at call time, so teams registered during the run are not used.
      List<GameTeam> teams = this.teams.values().stream().toList();
      int i = 0;

      ObjectArrayList<GamePlayer> overflow = new ObjectArrayList<>();
      for (GamePlayer player : players) {
        if (this.isPlayerAlreadyInTeam(player)) continue;

        boolean added = false;
        // When a team refuses the player, the cursor stays put, and the next player tries the same
        // team.
        while (i < teams.size()) {
          GameTeam team = teams.get(i);
          if (team.getPlayerCount() < team.getSize()) {
            added = team.addPlayer(player).join();
            break;
          }
          i++;
        }

        // No team in the list had room, or the team with room refused the player.
        if (!added) {
          EventUtils.callEvent(new GameTeamPoolPlayerOverflowEvent(this, player));
          this.onOverflow(player);
          overflow.add(player);
        }
      }

      return overflow;
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Collection<GamePlayer>> distributePlayersRandomly(GamePlayer... players) {
    return CompletableFuture.supplyAsync(() -> {
      if (players.length == 0 || this.teams.isEmpty()) return Collections.emptyList();

      List<GameTeam> teams = this.teams.values().stream().toList();
      Random random = new Random();

      ObjectArrayList<GamePlayer> overflow = new ObjectArrayList<>();
      for (GamePlayer player : players) {
        if (this.isPlayerAlreadyInTeam(player)) continue;

        List<GameTeam> availableTeams = teams.stream()
            .filter(team -> team.getPlayerCount() < team.getSize())
            .toList();

        GameTeam target = availableTeams.isEmpty() ? null : availableTeams.get(random.nextInt(availableTeams.size()));
        if (target == null || !target.addPlayer(player).join()) {
          EventUtils.callEvent(new GameTeamPoolPlayerOverflowEvent(this, player));
          this.onOverflow(player);
          overflow.add(player);
        }
      }

      return overflow;
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<GameTeam> registerTeam(AbstractGameTeam team) {
    return CompletableFuture.supplyAsync(() -> {
      this.teams.put(team.key(), team);
      EventUtils.callEvent(new GameTeamPoolRegisterTeamEvent(this, team));
      this.onRegister(team);
      return team;
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> unregisterTeam(GameTeam team) {
    return CompletableFuture.runAsync(() -> {
      this.teams.remove(team.key());
      EventUtils.callEvent(new GameTeamPoolUnregisterTeamEvent(this, team));
      this.onUnregister(team);
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> unregisterTeams(GameTeam... teams) {
    return CompletableFuture.runAsync(() -> {
      // Each removal runs as its own work-pool task, and this task waits for it, so teams are
      // removed in argument order.
      for (GameTeam team : teams) this.unregisterTeam(team).join();
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> unregisterTeam(Key key) {
    return CompletableFuture.runAsync(() -> {
      GameTeam team = this.getTeam(key).orElse(null);
      // An unknown key does nothing and fires no event.
      if (team == null) return;
      this.unregisterTeam(team).join();
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> unregisterTeams(Key... keys) {
    return CompletableFuture.runAsync(() -> {
      for (Key key : keys) this.unregisterTeam(key).join();
    }, Unsafe.instance().workPool());
  }

  @Override
  public boolean isPlayerAlreadyInTeam(GamePlayer player) {
    // Scans every registered team, so the cost grows with the number of teams.
    return this.teams
        .values().stream()
        .anyMatch(team -> team.isMember(player));
  }

  @Override
  public final Optional<GameTeam> getTeam(Key key) {
    return Optional.ofNullable(this.teams.get(key));
  }

  @Override
  public final boolean isRegisteredTeam(GameTeam team) {
    return this.teams.containsValue(team);
  }

  @Override
  public final boolean isRegisteredTeam(Key key) {
    return this.teams.containsKey(key);
  }

  @Override
  public final Collection<GameTeam> getRegisteredTeams() {
    // Live view of the map's values, so it reflects later registrations and removals.
    return this.teams.values();
  }

  @Override
  public final Key key() {
    return this.key;
  }
}
