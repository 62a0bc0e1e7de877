/*
 * Extends the offline binding with lookup of the online player, if any.
 */
package studio.o7.megalodon.player;

import gentle.Optional;

public interface GamePlayerBound extends GameOfflinePlayerBound {

  Optional<GamePlayer> onlinePlayer();
}
