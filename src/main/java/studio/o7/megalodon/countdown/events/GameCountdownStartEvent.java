/*
 * Asynchronous event for a started GameCountdown, with its own handler list kept apart from the
 * other countdown events.
 */
package studio.o7.megalodon.countdown.events;

import org.bukkit.event.HandlerList;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.countdown.GameCountdown;

@NullMarked
public final class GameCountdownStartEvent extends GameCountdownEvent {

    /**
     * Shared by the instance and static accessors so that registration and dispatch use one list.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    public GameCountdownStartEvent(GameCountdown countdown) {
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
