/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/**
 * Knows the loaded plugins and dispatches events to their listeners.
 */
public class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public synchronized void addPlugin(Plugin plugin) {
        if (plugins.putIfAbsent(plugin.getName().toLowerCase(Locale.ROOT), plugin) != null) {
            throw new IllegalArgumentException("A plugin named " + plugin.getName() + " is already loaded");
        }
    }

    /**
     * The plugin of that name, ignoring case, as Paper looks plugins up; null when none is loaded.
     */
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase(Locale.ROOT));
    }

    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(Plugin[]::new);
    }

    /**
     * Registers every {@link EventHandler} method of the listener (and of its superclasses) under
     * the handler list of its event class.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin " + plugin.getName() + " tried to register a listener while not enabled");
        }
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || method.isBridge() || method.isSynthetic()) continue;
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                    throw new IllegalArgumentException(method + " is not a valid event handler");
                }
                Class<? extends Event> eventClass = parameters[0].asSubclass(Event.class);
                handlerListOf(eventClass).register(new RegisteredListener(listener, plugin, method, eventClass,
                        handler.priority(), handler.ignoreCancelled()));
            }
        }
    }

    /**
     * Runs the event's listeners on the calling thread. Like Paper, refuses an asynchronous event
     * on the main thread and a synchronous one off it.
     */
    public void callEvent(Event event) {
        if (event.isAsynchronous() && Bukkit.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
        }
        if (!event.isAsynchronous() && !Bukkit.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
            if (listener.getPlugin().isEnabled()) listener.callEvent(event);
        }
    }

    private static HandlerList handlerListOf(Class<?> eventClass) {
        for (Class<?> type = eventClass; type != null && Event.class.isAssignableFrom(type); type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                if (Modifier.isStatic(method.getModifiers())) {
                    method.setAccessible(true);
                    return (HandlerList) method.invoke(null);
                }
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Unable to find handler list for event " + eventClass.getName());
    }
}
