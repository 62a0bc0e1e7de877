/*
 * Cancellable synchronous event for moving from previousState to the new state returned by
 * getState. A listener that sets cancelled is seen by the code that fires the event through
 * isCancelled. Its handler list is kept apart from the start and end events.
 */
package studio.o7.megalodon.state.events;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.state.GameState;

public final class GameStateSwitchEvent extends GameStateEvent implements Cancellable {

    private static final HandlerList HANDLER_LIST = new HandlerList();

    @Getter
    @NonNull
    private final GameState previousState;

    /**
     * Starts false, so a switch goes ahead unless a listener cancels it.
     */
    private boolean cancelled = false;

    public GameStateSwitchEvent(@NonNull GameState state, @NonNull GameState previousState) {

        // super stores the target state while previousState stays here, and Lombok throws a
        // NullPointerException if either is null.
        super(state);
        this.previousState = previousState;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
