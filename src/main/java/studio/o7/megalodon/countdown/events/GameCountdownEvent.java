/*
 * Abstract base for the countdown events: it keeps the GameCountdown it was built with and passes
 * true to Event, so every subclass is asynchronous.
 */
package studio.o7.megalodon.countdown.events;

import lombok.Getter;

import org.bukkit.event.Event;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.countdown.GameCountdown;

@NullMarked
public abstract class GameCountdownEvent extends Event {

    @Getter
    private final GameCountdown countdown;

    /**
     * Package-private, so only event classes in this package can extend it.
     */
    GameCountdownEvent(GameCountdown countdown) {
        super(true);
        this.countdown = countdown;
    }
}
