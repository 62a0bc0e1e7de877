/*
 * Counts down whole seconds on an asynchronous Bukkit timer, running any action registered for the
 * current remaining value and, once the count reaches zero, cancelling the timer and calling
 * onFinish and the finish event. start, reset, pause and resume each run on the plugin's work pool
 * and lock the instance, so control calls run one after another. The timer thread reads the
 * volatile paused and remaining fields without the lock, and takes the lock only to decrement.
 * Pausing only sets a flag, so the timer keeps firing while paused; reset cancels it and clears
 * task so start can schedule a new one.
 */
package studio.o7.megalodon.countdown;

import it.unimi.dsi.fastutil.longs.Long2ObjectArrayMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.KeyPattern;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.config.Configuration;
import studio.o7.megalodon.countdown.events.GameCountdownFinishEvent;
import studio.o7.megalodon.countdown.events.GameCountdownPauseEvent;
import studio.o7.megalodon.countdown.events.GameCountdownResetEvent;
import studio.o7.megalodon.countdown.events.GameCountdownResumeEvent;
import studio.o7.megalodon.countdown.events.GameCountdownStartEvent;
import studio.o7.megalodon.plugin.Unsafe;
import studio.o7.megalodon.utils.EventUtils;

@Slf4j(topic = "GameCountdowns")
public abstract class AbstractCountdown implements GameCountdown {

  /**
   * Keyed by the remaining-seconds value, not by seconds elapsed; registering twice for the same
   * second replaces the earlier action. The timer thread reads it without a lock.
   */
  private final Long2ObjectMap<Runnable> actions = new Long2ObjectArrayMap<>();

  protected final Key key;
  protected final Megalodon megalodon;
  protected final Configuration config;

  @Getter
  private final long totalSeconds;

  /**
   * Set by start and cleared by reset; the tick compares itself against it, so a timer replaced by
   * reset stops counting.
   */
  private BukkitRunnable task;

  @Getter
  private volatile long remaining;

  @Getter
  private volatile boolean paused = false;

  protected abstract void onFinish();
  protected abstract void onPause();
  protected abstract void onResume();

  /**
   * The key takes its namespace from megalodon.withValue, and the config is read from
   * "countdowns/" plus the same value.
   */
  public AbstractCountdown(@NonNull Megalodon megalodon, @NonNull @KeyPattern.Value String value, long totalSeconds) {
    this.key = megalodon.withValue(value);
    this.megalodon = megalodon;
    this.totalSeconds = totalSeconds;
    this.remaining = totalSeconds;
    this.config = megalodon.configOrEmpty("countdowns/" + value);
    log.info("Initialized GameCountdown `{}`", key.asString());
  }

  /**
   * toSeconds drops any fraction, so a duration of 90.5 seconds counts from 90.
   */
  public AbstractCountdown(@NonNull Megalodon megalodon, @NonNull @KeyPattern.Value String value, @NonNull Duration duration) {
    this(megalodon, value, duration.toSeconds());
  }

  @Override
  public final AbstractCountdown onSecond(long second, Runnable action) {
    actions.put(second, action);
    return this;
  }

  @Override
  public final AbstractCountdown onSeconds(long[] seconds, Runnable action) {
    for (long second : seconds) {
      actions.put(second, action);
    }
    return this;
  }

  @Override
  public final CompletableFuture<Void> start() {
    return CompletableFuture.runAsync(() -> {
      synchronized (this) {
        // A second start while a timer is scheduled does nothing and fires no start event.
        if (task != null) return;

        task = new BukkitRunnable() {
          public void run() {
            // A paused tick returns before the decrement, so resume continues from the same value.
            if (paused) return;

            // With totalSeconds 3, ticks see 3, 2 and 1, and the fourth tick finishes; an action
            // registered for second 0 never runs, because this branch returns before the lookup.
            if (remaining <= 0) {
              cancel();
              onFinish();
              EventUtils.callEvent(new GameCountdownFinishEvent(AbstractCountdown.this));
              return;
            }

            final Runnable action = actions.get(remaining);
            // Actions run on the timer thread, outside the lock.
            if (action != null) action.run();

            // Locked, and only while this timer is still the scheduled one, so a reset meanwhile
            // keeps its full duration.
            synchronized (AbstractCountdown.this) {
              if (task == this) remaining--;
            }
          }
        };
        // No initial delay and a period of 20 server ticks, about one second at the normal tick
        // rate.
        task.runTaskTimerAsynchronously(megalodon.plugin(), 0L, 20L);
        EventUtils.callEvent(new GameCountdownStartEvent(AbstractCountdown.this));
      }
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> reset() {
    return CompletableFuture.runAsync(() -> {
      synchronized (AbstractCountdown.this) {
        // Resetting a countdown that was never started does nothing and fires no reset event.
        if (task == null) return;

        task.cancel();
        task = null;
        paused = false;
        remaining = totalSeconds;
        EventUtils.callEvent(new GameCountdownResetEvent(AbstractCountdown.this));
      }
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> pause() {
    return CompletableFuture.runAsync(() -> {
      synchronized (this) {
        // Pausing twice calls onPause and fires the event only once; resume below guards the same
        // way.
        if (paused) return;

        paused = true;
        onPause();
        EventUtils.callEvent(new GameCountdownPauseEvent(AbstractCountdown.this));
      }
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> resume() {
    return CompletableFuture.runAsync(() -> {
      synchronized (this) {
        if (!paused) return;

        paused = false;
        onResume();
        EventUtils.callEvent(new GameCountdownResumeEvent(AbstractCountdown.this));
      }
    }, Unsafe.instance().workPool());
  }

  @Override
  public final boolean isRunning() {
    // Stays true while paused, since pausing leaves the task set.
    return task != null;
  }

  @Override
  public final TagResolver getCurrentPlaceholder(final String key) {
    // The resolver captures the remaining value at this moment and does not follow later ticks.
    return CountdownTag.countdown(key, remaining);
  }

  @NotNull
  @Override
  public Key key() {
    return key;
  }

}
