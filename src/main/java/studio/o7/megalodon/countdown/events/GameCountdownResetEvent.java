/*
 * Asynchronous event for a reset GameCountdown, dispatched to listeners through its own static
 * handler list.
 */
package studio.o7.megalodon.countdown.events;

import org.bukkit.event.HandlerList;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.countdown.GameCountdown;

@NullMarked
public final class GameCountdownResetEvent extends GameCountdownEvent {

    /**
     * Listeners of other countdown events sit in their own lists and are not called for this
     * event.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    public GameCountdownResetEvent(GameCountdown countdown) {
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
