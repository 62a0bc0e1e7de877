/*
 * Base for Bukkit events about one GamePlayer, storing the non-null player and the async flag for
 * subclasses.
 */
package studio.o7.megalodon.player.events;

import lombok.NonNull;

import org.bukkit.event.Event;

import studio.o7.megalodon.player.GamePlayer;

public abstract class GamePlayerEvent extends Event {

  @NonNull
  private final GamePlayer gamePlayer;

  public GamePlayerEvent(@NonNull final GamePlayer gamePlayer) {
    // The one-argument constructor marks the event async, so Bukkit rejects firing it from the
    // main thread.
    super(true);
    this.gamePlayer = gamePlayer;
  }

  public GamePlayerEvent(@NonNull final GamePlayer gamePlayer, final boolean async) {
    super(async);
    this.gamePlayer = gamePlayer;
  }

  public GamePlayer player() {
    return this.gamePlayer;
  }
}
