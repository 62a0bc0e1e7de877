/*
 * Synchronous event carrying the GameServer that is ready; Lombok generates the constructor taking
 * that final field.
 */
package studio.o7.megalodon.events;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.server.GameServer;

@RequiredArgsConstructor
public final class GameServerReadyEvent extends Event {

    /**
     * Returned by both getHandlers and getHandlerList, so listeners registered for this class are
     * the ones called.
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
