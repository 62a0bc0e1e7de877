/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * The listeners of one event class, in priority order.
 */
public class HandlerList {

    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    /**
     * Registering the same listener twice adds it twice here, unlike Bukkit's HandlerList, which
     * throws IllegalStateException.
     */
    public synchronized void register(RegisteredListener listener) {
        List<RegisteredListener> sorted = new ArrayList<>(listeners);
        sorted.add(listener);
        sorted.sort(Comparator.comparing(RegisteredListener::getPriority));
        listeners.clear();
        listeners.addAll(sorted);
    }

    public void unregister(Listener listener) {
        listeners.removeIf(registered -> registered.getListener() == listener);
    }

    public void unregister(Plugin plugin) {
        listeners.removeIf(registered -> registered.getPlugin() == plugin);
    }

    public List<RegisteredListener> getRegisteredListeners() {
        return List.copyOf(listeners);
    }

    public static void unregisterAll(Listener listener) {
        ALL.forEach(list -> list.unregister(listener));
    }

    public static void unregisterAll(Plugin plugin) {
        ALL.forEach(list -> list.unregister(plugin));
    }
}
