/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * One handler method of a listener, registered for an event class.
 */
public class RegisteredListener {

    private final Listener listener;
    private final Plugin plugin;
    private final Method method;
    private final Class<? extends Event> eventClass;
    private final EventPriority priority;
    private final boolean ignoreCancelled;

    public RegisteredListener(Listener listener, Plugin plugin, Method method, Class<? extends Event> eventClass,
                              EventPriority priority, boolean ignoreCancelled) {
        this.listener = listener;
        this.plugin = plugin;
        this.method = method;
        this.eventClass = eventClass;
        this.priority = priority;
        this.ignoreCancelled = ignoreCancelled;
        method.setAccessible(true);
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    /**
     * Runs the handler unless the event is of another class, or cancelled while the handler
     * ignores cancelled events. A failing handler is reported and does not stop the others.
     */
    public void callEvent(Event event) {
        if (!eventClass.isInstance(event)) return;
        if (ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) return;
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException e) {
            System.err.println("[" + plugin.getName() + "] Could not pass event " + event.getEventName()
                    + " to " + listener.getClass().getName() + ": " + e.getCause());
            e.getCause().printStackTrace();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
