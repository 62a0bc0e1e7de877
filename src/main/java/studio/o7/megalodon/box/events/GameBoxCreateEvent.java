package studio.o7.megalodon.box.events;

import lombok.NonNull;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.box.GameBox;
import studio.o7.megalodon.box.GameBoxInstance;

/**
 * Fired when a box instance is created.
 */
public final class GameBoxCreateEvent
		extends GameBoxEvent {

	/**
	 * Kept apart from other box events' lists, so listeners here receive only creations.
	 */
	private static final HandlerList HANDLER_LIST = new HandlerList();

	public GameBoxCreateEvent(@NonNull GameBox box, @NonNull final GameBoxInstance<?> boxInstance) {
		super(box, boxInstance);
	}

	@Override
	public @NotNull HandlerList getHandlers() {
		return HANDLER_LIST;
	}

	/**
	 * Required by the Bukkit event system.
	 *
	 * @return HandlerList
	 */
	public static HandlerList getHandlerList() {
		// Bukkit looks this static method up when registering listeners.
		return HANDLER_LIST;
	}
}
