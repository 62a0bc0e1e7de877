/*
 * Asynchronous event for a resumed GameCountdown; getHandlers and getHandlerList return one shared
 * list, which Bukkit's event registration needs.
 */
package studio.o7.megalodon.countdown.events;

import org.bukkit.event.HandlerList;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.countdown.GameCountdown;

@NullMarked
public final class GameCountdownResumeEvent extends GameCountdownEvent {

    /**
     * Static, so every instance of this event reaches the same registered listeners.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    public GameCountdownResumeEvent(GameCountdown countdown) {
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
