/*
 * Synchronous event fired when a state ends. It keeps its own handler list, so its listeners are
 * registered apart from the start and switch events.
 */
package studio.o7.megalodon.state.events;

import lombok.NonNull;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.state.GameState;

public final class GameStateEndEvent extends GameStateEvent {

    /**
     * Bukkit registers listeners through the static getHandlerList, which must return the same
     * list as getHandlers.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    public GameStateEndEvent(@NonNull GameState state) {

        super(state);
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
