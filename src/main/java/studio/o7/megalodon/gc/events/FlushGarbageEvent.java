/*
 * Asynchronous event with no payload, sent to listeners through its own static handler list.
 */
package studio.o7.megalodon.gc.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public final class FlushGarbageEvent extends Event {

    private static final HandlerList HANDLER_LIST = new HandlerList();

    public FlushGarbageEvent() {
        // True marks the event asynchronous; Bukkit refuses to fire such an event from the main
        // server thread.
        super(true);
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
