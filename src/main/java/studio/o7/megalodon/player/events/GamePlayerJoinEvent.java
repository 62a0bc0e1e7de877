/*
 * Async Bukkit event raised when a GamePlayer joins, with its own static handler list.
 */
package studio.o7.megalodon.player.events;

import lombok.NonNull;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.player.GamePlayer;

public final class GamePlayerJoinEvent extends GamePlayerEvent {
  private static final HandlerList HANDLER_LIST = new HandlerList();

  public GamePlayerJoinEvent(@NonNull final GamePlayer gamePlayer) {
    // Uses the async base constructor, so it must be fired off the main server thread.
    super(gamePlayer);
  }

  @Override
  public @NotNull HandlerList getHandlers() {
    return HANDLER_LIST;
  }

  public static HandlerList getHandlerList() {
    return HANDLER_LIST;
  }
}
