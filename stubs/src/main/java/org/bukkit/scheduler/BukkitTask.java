/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.scheduler;

/**
 * A task handed to the scheduler.
 */
public interface BukkitTask {

    boolean isCancelled();

    void cancel();
}
