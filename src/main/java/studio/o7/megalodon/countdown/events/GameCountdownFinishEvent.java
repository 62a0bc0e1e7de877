/*
 * Asynchronous event carrying the finished GameCountdown; Bukkit finds listeners through the
 * static getHandlerList, and dispatch goes through getHandlers, so both must return the same list.
 */
package studio.o7.megalodon.countdown.events;

import org.bukkit.event.HandlerList;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.countdown.GameCountdown;

@NullMarked
public final class GameCountdownFinishEvent extends GameCountdownEvent {

    /**
     * This list is separate from the sibling countdown events' lists, so their listeners are not
     * called for this event.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    public GameCountdownFinishEvent(GameCountdown countdown) {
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
