/*
 * Contract for a keyed countdown that takes per-second actions, is controlled through asynchronous
 * start, reset, pause and resume calls, and exposes its remaining time as a placeholder resolver.
 */
package studio.o7.megalodon.countdown;

import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import studio.o7.megalodon.adventure.Keyed;

public interface GameCountdown extends Keyed {

  GameCountdown onSecond(long second, Runnable action);

  GameCountdown onSeconds(long[] seconds, Runnable action);

  CompletableFuture<Void> start();
  CompletableFuture<Void> reset();
  CompletableFuture<Void> pause();
  CompletableFuture<Void> resume();

  boolean isRunning();
  TagResolver getCurrentPlaceholder(final String key);
}
