/*
 * Cancellable Bukkit event carrying a game player and the shape they entered. Bukkit finds its
 * listeners through the static getHandlerList, which returns the same list as getHandlers.
 */
package studio.o7.megalodon.shapes.events;

import lombok.Getter;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.shapes.GameShape;

public class GamePlayerEnterShapeEvent extends Event implements Cancellable {

    /**
     * One list shared by all instances of this class, separate from the leave event's list, so
     * listeners for enter and leave are registered apart.
     */
    private final static HandlerList HANDLER_LIST = new HandlerList();
    /**
     * Starts false; listeners may set it, and the code that fires the event reads it afterwards
     * through isCancelled.
     */
    private boolean isCancelled;

    @Getter
    private final GameShape shape;

    @Getter
    private final GamePlayer gamePlayer;

    public GamePlayerEnterShapeEvent(GamePlayer gamePlayer, GameShape shape) {
        this.shape = shape;
        this.gamePlayer = gamePlayer;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.isCancelled = cancel;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return GamePlayerEnterShapeEvent.HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return GamePlayerEnterShapeEvent.HANDLER_LIST;
    }
}
