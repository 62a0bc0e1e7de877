/*
 * Anything tied to one player identity, exposing its UUID and offline player view.
 */
package studio.o7.megalodon.player;

import java.util.UUID;

import org.jspecify.annotations.NullMarked;

@NullMarked
public interface GameOfflinePlayerBound {
  UUID uniqueId();

  GameOfflinePlayer offlinePlayer();
}
