/*
 * Synchronous Bukkit event raised for a GamePlayer's death, carrying drops, dropped experience and
 * the death message. It keeps its own static handler list, as Bukkit requires each event class to
 * expose one through getHandlers and getHandlerList.
 */
package studio.o7.megalodon.player.events;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

import studio.o7.megalodon.player.GamePlayer;

public class GamePlayerDeathEvent extends GamePlayerEvent {

  private static final HandlerList HANDLER_LIST = new HandlerList();

  @Getter
  private final List<ItemStack> drops;

  @Getter
  private final int droppedExp;

  @Getter
  private final String deathMessage;

  public GamePlayerDeathEvent(@NonNull final GamePlayer gamePlayer, @NonNull final List<ItemStack> drops, final int droppedExp, final String deathMessage) {
    // Passes async false, so unlike the join and quit events this one is synchronous.
    super(gamePlayer, false);
    // List.copyOf gives an unmodifiable snapshot, so later changes to the caller's list are not
    // seen, and a null element throws NullPointerException.
    this.drops = List.copyOf(drops);
    this.droppedExp = droppedExp;
    this.deathMessage = deathMessage;
  }

  @Override
  public HandlerList getHandlers() {
    return HANDLER_LIST;
  }

  public static HandlerList getHandlerList() {
    return HANDLER_LIST;
  }
}
