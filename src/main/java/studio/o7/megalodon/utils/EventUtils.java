package studio.o7.megalodon.utils;

import lombok.experimental.UtilityClass;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;

@UtilityClass
public class EventUtils {
    /**
     * Calls an event, asynchronously
     *
     * @param event  The event
     * @param plugin A plugin object to be used by the scheduler
     */
    public static void callEventAsync(Event event, Plugin plugin) {
        // Fires on a scheduler worker thread, which asynchronous events need; a synchronous event
        // fired here makes Bukkit throw.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> callEvent(event));
    }

    /**
     * Calls an event synchronously
     *
     * @param event The event
     */
    public static void callEvent(Event event) {
        // Returns only after every listener has run on the calling thread.
        Bukkit.getPluginManager().callEvent(event);
    }
}
