/*
 * Base for box events, holding the box and the instance the event concerns.
 */
package studio.o7.megalodon.box.events;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.event.Event;

import studio.o7.megalodon.box.GameBox;
import studio.o7.megalodon.box.GameBoxInstance;

public abstract class GameBoxEvent
		extends Event {

	@Getter
	private final GameBox box;
	private final GameBoxInstance<?> boxInstance;

	public GameBoxEvent(@NonNull final GameBox box, @NonNull final GameBoxInstance<?> boxInstance) {
		// Passing true marks the event asynchronous, which Bukkit requires to be fired off the
		// main server thread.
		super(true);

		this.box = box;
		this.boxInstance = boxInstance;
	}

	/**
	 * Getter function.
	 *
	 * @return The instance.
	 */
	public GameBoxInstance<?> instance() {
		return this.boxInstance;
	}
}
