/*
 * Carries a box, its instance and the states before and after a change to Bukkit listeners, any of
 * which may cancel it through the flag it holds. One static handler list is shared by every event
 * of this type, and Bukkit reaches it through the static getter.
 */
package studio.o7.megalodon.box.events;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.box.GameBox;
import studio.o7.megalodon.box.GameBoxInstance;
import studio.o7.megalodon.state.GameState;

/**
 * Fired when a box instance changes its state.
 */
public final class GameBoxChangeStateEvent
		extends GameBoxEvent
		implements Cancellable {

	private static final HandlerList HANDLER_LIST = new HandlerList();
	@Getter @NonNull private final GameState previousState;
	@Getter @NonNull private final GameState currentState;

	// Cancel logic
	private boolean cancel;

	public GameBoxChangeStateEvent(@NonNull final GameBox box, @NonNull GameBoxInstance<?> boxInstance,
								   @NonNull final GameState previousState, @NonNull final GameState currentState) {

		super(box, boxInstance);
		this.previousState = previousState;
		this.currentState = currentState;
	}

	@Override
	public @NotNull HandlerList getHandlers() {
		return HANDLER_LIST;
	}

	/**
	 * Required by the Bukkit event system.
	 * @return HandlerList
	 */
	public static HandlerList getHandlerList() {
		return HANDLER_LIST;
	}

	@Override
	public boolean isCancelled() {
		// Starts false, so the event stays uncancelled until a listener sets it.
		return cancel;
	}

	@Override
	public void setCancelled(boolean cancel) {
		this.cancel = cancel;
	}
}
