package studio.o7.megalodon.player;

import gentle.Optional;

import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import io.papermc.paper.event.player.AsyncChatEvent;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.cache.ReferenceCache;
import studio.o7.megalodon.chat.question.Question;
import studio.o7.megalodon.events.GamePlayerMoveEvent;
import studio.o7.megalodon.events.GamePlayerPortalEvent;
import studio.o7.megalodon.events.GamePlayerTeleportEvent;
import studio.o7.megalodon.flags.Flags;
import studio.o7.megalodon.gc.events.FlushGarbageEvent;
import studio.o7.megalodon.player.events.GamePlayerDeathEvent;
import studio.o7.megalodon.player.events.GamePlayerJoinEvent;
import studio.o7.megalodon.player.events.GamePlayerQuitEvent;
import studio.o7.megalodon.plugin.Unsafe;
import studio.o7.megalodon.registry.Namespace;
import studio.o7.megalodon.utils.EventUtils;

/**
 * Keeps a GamePlayer per joined player and turns the server's player events into the megalodon
 * ones. Offline players are cached weakly until a FlushGarbageEvent purges the collected ones.
 * Each player's waiting question is kept here too and answered from his chat.
 */
@NullMarked
@Slf4j(topic = "GamePlayers")
@Namespace(namespace = "megalodon_player_registry")
public final class SimpleGamePlayerRegistry implements GamePlayerRegistry {

  private final Map<UUID, SimpleGamePlayer> players = Object2ObjectMaps.synchronize(new Object2ObjectOpenHashMap<>());
  private final ReferenceCache<UUID, GameOfflinePlayer> offlinePlayers = new ReferenceCache<>();
  /**
   * The question each player is asked; a new one replaces it, so its timeout finds it gone.
   */
  private final Map<UUID, Asked> questions = Object2ObjectMaps.synchronize(new Object2ObjectOpenHashMap<>());
  /**
   * The last join or quit event handed to the work pool.
   */
  private CompletableFuture<Void> playerEvents = CompletableFuture.completedFuture(null);

  /**
   * Runs first, so other join listeners already find the player.
   */
  @EventHandler(priority = EventPriority.LOWEST)
  public void onJoin(PlayerJoinEvent event) {
    SimpleGamePlayer player = new SimpleGamePlayer(event.getPlayer(), this);
    this.players.put(player.uniqueId(), player);
    callAsync(new GamePlayerJoinEvent(player));
  }

  /**
   * Runs last, so other quit listeners still find the player.
   */
  @EventHandler(priority = EventPriority.MONITOR)
  public void onQuit(PlayerQuitEvent event) {
    this.questions.remove(event.getPlayer().getUniqueId());
    SimpleGamePlayer player = this.players.remove(event.getPlayer().getUniqueId());
    if (player != null) {
      callAsync(new GamePlayerQuitEvent(player));
    }
  }

  @EventHandler
  public void onDeath(PlayerDeathEvent event) {
    EventUtils.callEvent(new GamePlayerDeathEvent(this.onlinePlayer(event.getEntity()), event.getDrops(), event.getDroppedExp(), event.getDeathMessage()));
  }

  @EventHandler(ignoreCancelled = true)
  public void onMove(PlayerMoveEvent event) {
    forward(event, new GamePlayerMoveEvent(this.onlinePlayer(event.getPlayer()), event.getFrom(), event.getTo()));
  }

  @EventHandler(ignoreCancelled = true)
  public void onTeleport(PlayerTeleportEvent event) {
    forward(event, new GamePlayerTeleportEvent(this.onlinePlayer(event.getPlayer()), event.getFrom(), event.getTo(), event.getCause()));
  }

  @EventHandler(ignoreCancelled = true)
  public void onPortal(PlayerPortalEvent event) {
    GamePlayerPortalEvent portal = forward(event, new GamePlayerPortalEvent(this.onlinePlayer(event.getPlayer()), event.getFrom(), event.getTo(),
        event.getCause(), event.getCanCreatePortal(), event.getCreationRadius(), event.getSearchRadius()));
    event.setCanCreatePortal(portal.isCanCreatePortal());
    event.setCreationRadius(portal.getCreationRadius());
    event.setSearchRadius(portal.getSearchRadius());
  }

  /**
   * A player with a waiting question answers it with his message, which is then not sent. A
   * refused answer leaves the question waiting.
   */
  @EventHandler(priority = EventPriority.LOWEST)
  public void onChat(AsyncChatEvent event) {
    Asked asked = this.questions.get(event.getPlayer().getUniqueId());
    if (asked == null) {
      return;
    }
    event.setCancelled(true);
    GamePlayer player = this.onlinePlayer(event.getPlayer());
    String answer = PlainTextComponentSerializer.plainText().serialize(event.message());
    if (!asked.question.validate(answer)) {
      asked.question.onInvalid(player, answer);
    } else if (this.questions.remove(player.uniqueId(), asked)) {
      asked.question.onReply(player, answer);
      asked.question.onAnswer(player, answer);
    }
  }

  /**
   * Replaces the player's waiting question; once the timeout passes without a valid answer, the
   * question times out with no answer.
   */
  void ask(GamePlayer player, Question question) {
    Asked asked = new Asked(question);
    this.questions.put(player.uniqueId(), asked);
    question.onQuestion(player);
    CompletableFuture.runAsync(() -> {
      if (this.questions.remove(player.uniqueId(), asked)) {
        question.onTimeout(player);
        question.onAnswer(player, null);
      }
    }, CompletableFuture.delayedExecutor(question.getTimeout().toMillis(), TimeUnit.MILLISECONDS, Unsafe.instance().workPool()));
  }

  @EventHandler
  public void onFlushGarbage(FlushGarbageEvent event) {
    this.offlinePlayers.gc();
  }

  /**
   * Fires the megalodon event on the server's thread and hands its outcome back to the server's
   * event.
   */
  private static <T extends GamePlayerMoveEvent> T forward(PlayerMoveEvent source, T event) {
    EventUtils.callEvent(event);
    source.setCancelled(event.isCancelled());
    source.setFrom(event.getFrom());
    source.setTo(event.getTo());
    return event;
  }

  /**
   * Each join or quit event reaches listeners after the ones fired before it.
   */
  private synchronized void callAsync(Event event) {
    this.playerEvents = this.playerEvents.thenRunAsync(() -> EventUtils.callEvent(event), Unsafe.instance().workPool());
  }

  @Override
  public Collection<GamePlayer> spectatingPlayers() {
    return this.players(GamePlayer::isSpectating);
  }

  @Override
  public Collection<GamePlayer> playingPlayers() {
    return this.players(player -> player.hasAnyFlag(Flags.PLAYING));
  }

  @Override
  public GameOfflinePlayer offlinePlayer(UUID uniqueId) {
    return this.offlinePlayer(Bukkit.getOfflinePlayer(uniqueId));
  }

  /**
   * An online player is its own offline player; others come from the cache while referenced.
   */
  @Override
  public GameOfflinePlayer offlinePlayer(OfflinePlayer offlinePlayer) {
    UUID uniqueId = offlinePlayer.getUniqueId();
    GamePlayer online = this.players.get(uniqueId);
    if (online != null) {
      return online;
    }
    synchronized (this.offlinePlayers) {
      return this.offlinePlayers.cached(uniqueId).orElseGet(() -> this.offlinePlayers.cache(uniqueId,
          new SimpleGameOfflinePlayer(offlinePlayer), () -> log.debug("Purged offline player {}", uniqueId)));
    }
  }

  @Override
  public Optional<GamePlayer> onlinePlayer(GameOfflinePlayer player) {
    return this.onlinePlayer(player.uniqueId());
  }

  @Override
  public Optional<GamePlayer> onlinePlayer(UUID uniqueId) {
    return Optional.maybe(this.players.get(uniqueId));
  }

  @Override
  public Optional<GamePlayer> onlinePlayer(String username) {
    return Optional.maybe(this.players(player -> player.username().equalsIgnoreCase(username)).stream().findFirst().orElse(null));
  }

  /**
   * Makes the GamePlayer if the player's join has not been handled yet.
   */
  @Override
  public GamePlayer onlinePlayer(Player player) {
    final SimpleGamePlayer known = this.players.get(player.getUniqueId());
    return known != null ? known : new SimpleGamePlayer(player, this);
  }

  @Override
  public Collection<GamePlayer> onlinePlayers() {
    return this.players(player -> true);
  }

  /**
   * Compared by identity, so a timeout never takes the same question asked anew.
   */
  @RequiredArgsConstructor
  private static final class Asked {
    private final Question question;
  }

  private List<GamePlayer> players(Predicate<GamePlayer> filter) {
    synchronized (this.players) {
      return this.players.values().stream().filter(filter).map(GamePlayer.class::cast).toList();
    }
  }
}
