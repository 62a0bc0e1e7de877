/*
 * Synchronous event carrying the GameServer that is stopping; Lombok builds the one-argument
 * constructor for the final server field.
 */
package studio.o7.megalodon.events;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.server.GameServer;

@RequiredArgsConstructor
public final class GameServerStopEvent extends Event {

    /**
     * Kept separate from GameServerReadyEvent's list so the two events' listeners stay apart.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    @Getter
    private final GameServer server;

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
