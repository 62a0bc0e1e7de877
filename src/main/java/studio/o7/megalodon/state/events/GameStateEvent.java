/*
 * Abstract base for state events, holding a non-null state that Lombok checks in the constructor
 * and exposes through a getter.
 */
package studio.o7.megalodon.state.events;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.event.Event;

import studio.o7.megalodon.state.GameState;

public abstract class GameStateEvent extends Event {

    @Getter
    @NonNull
    private final GameState state;

    public GameStateEvent(@NonNull GameState state) {
        // false marks the event synchronous, so it is meant to be fired on the server's main
        // thread.
        super(false);
        this.state = state;
    }
}
