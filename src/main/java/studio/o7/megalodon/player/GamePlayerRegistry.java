/*
 * Registry lookups for players by UUID, username, Bukkit object or wrapper, split into offline
 * views, online players and playing or spectating groups.
 */
package studio.o7.megalodon.player;

import gentle.Optional;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.registry.GameRegistry;
import studio.o7.megalodon.registry.Namespace;

@NullMarked
@Namespace(namespace = "megalodon_player_registry")
public interface GamePlayerRegistry extends GameRegistry {

  Collection<GamePlayer> spectatingPlayers();

  Collection<GamePlayer> playingPlayers();

  GameOfflinePlayer offlinePlayer(UUID uniqueId);

  /**
   * A GamePlayer is already a GameOfflinePlayer, so it is returned as is without a lookup.
   */
  default GameOfflinePlayer offlinePlayer(final GamePlayer player) {
    return player;
  }

  GameOfflinePlayer offlinePlayer(OfflinePlayer offlinePlayer);

  Optional<GamePlayer> onlinePlayer(GameOfflinePlayer player);

  Optional<GamePlayer> onlinePlayer(UUID uniqueId);

  Optional<GamePlayer> onlinePlayer(String username);

  /**
   * Unlike the other onlinePlayer overloads this returns a GamePlayer directly rather than an
   * Optional.
   */
  GamePlayer onlinePlayer(Player player);

  Collection<GamePlayer> onlinePlayers();
}
