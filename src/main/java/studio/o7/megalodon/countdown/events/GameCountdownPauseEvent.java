/*
 * Asynchronous event for a paused GameCountdown; unlike its siblings the class is not final.
 */
package studio.o7.megalodon.countdown.events;

import org.bukkit.event.HandlerList;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.countdown.GameCountdown;

@NullMarked
public class GameCountdownPauseEvent extends GameCountdownEvent {

    /**
     * Listeners registered for this class go into this list, and both accessors below hand out the
     * same instance.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    public GameCountdownPauseEvent(GameCountdown countdown) {
        super(countdown);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
