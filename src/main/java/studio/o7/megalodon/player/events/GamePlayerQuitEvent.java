/*
 * Async Bukkit event raised when a GamePlayer quits, with its own static handler list.
 */
package studio.o7.megalodon.player.events;

import lombok.NonNull;

import org.bukkit.event.HandlerList;

import studio.o7.megalodon.player.GamePlayer;

public final class GamePlayerQuitEvent extends GamePlayerEvent {

  private static final HandlerList HANDLER_LIST = new HandlerList();

  public GamePlayerQuitEvent(@NonNull final GamePlayer gamePlayer) {
    // Async like the join event, so it must not be called on the main thread.
    super(gamePlayer);
  }

  @Override
  public HandlerList getHandlers() {
    return HANDLER_LIST;
  }

  public static HandlerList getHandlerList() {
    return HANDLER_LIST;
  }
}
