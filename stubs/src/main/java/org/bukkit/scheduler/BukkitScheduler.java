/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks in ticks of 50 ms: sync tasks on the main thread, async ones on a pool.
 */
public class BukkitScheduler {

    /** One tick in milliseconds. */
    public static final long TICK_MILLIS = 50;

    private final ScheduledExecutorService mainThread;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(
            r -> daemon(r, "Scheduler timer"));
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(r -> daemon(r, "Scheduler async worker"));
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    public BukkitScheduler(ScheduledExecutorService mainThread) {
        this.mainThread = mainThread;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.values().stream().filter(task -> task.owner == plugin).forEach(Task::cancel);
    }

    /**
     * Stops every task and the async pool; called by the server when it stops.
     */
    public void shutdown() {
        tasks.values().forEach(Task::cancel);
        timer.shutdownNow();
        asyncPool.shutdownNow();
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        // Bukkit throws IllegalPluginAccessException here, which is not an IllegalStateException.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin " + plugin.getName() + " attempted to register a task while disabled");
        }
        Task task = new Task(ids.incrementAndGet(), plugin, sync, runnable, period > 0);
        tasks.put(task.id, task);
        Runnable fire = sync ? () -> mainThread.execute(task) : () -> asyncPool.execute(task);
        // Ticks become wall-clock time on a timer thread, so a delay of 20 runs after 1000 ms even
        // when the main thread lags, unlike Paper, which counts real server ticks.
        long delayMillis = Math.max(0, delay) * TICK_MILLIS;
        // Here a period of zero or less runs the task once, while Bukkit turns a period of zero
        // into one tick and keeps repeating.
        task.future = period > 0
                ? timer.scheduleAtFixedRate(fire, delayMillis, period * TICK_MILLIS, TimeUnit.MILLISECONDS)
                : timer.schedule(fire, delayMillis, TimeUnit.MILLISECONDS);
        return task;
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    private final class Task implements BukkitTask, Runnable {

        private final int id;
        private final Plugin owner;
        private final boolean sync;
        private final Runnable runnable;
        private final boolean repeating;
        private volatile boolean cancelled;
        private volatile ScheduledFuture<?> future;

        private Task(int id, Plugin owner, boolean sync, Runnable runnable, boolean repeating) {
            this.id = id;
            this.owner = owner;
            this.sync = sync;
            this.runnable = runnable;
            this.repeating = repeating;
        }

        @Override
        public void run() {
            if (cancelled) return;
            try {
                runnable.run();
            } catch (Throwable t) {
                System.err.println("[" + owner.getName() + "] Task #" + id + " generated an exception: " + t);
                t.printStackTrace();
            } finally {
                if (!repeating) tasks.remove(id);
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(id);
            ScheduledFuture<?> scheduled = future;
            if (scheduled != null) scheduled.cancel(false);
        }
    }
}
