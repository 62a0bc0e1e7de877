/*
 * Adds to the offline player everything that needs the joined Bukkit player: display name, chat,
 * action bar and title messages, the tab list header and footer, flags, questions and toasts. The
 * message, display-name, tab-list and toast paths go through bukkitPlayer(), which checks isOnline
 * before handing the player out. Translated messages pass through render(), which finds the theme
 * through Megalodon.get on the translation's namespace. Questions are handed to the registry that
 * made this player, which keeps and times them out. Flags live in a synchronized set, and the two
 * state switches lock it so that PLAYING and SPECTATING are swapped in one step.
 */
package studio.o7.megalodon.player;

import com.google.gson.JsonPrimitive;

import gentle.Optional;

import it.unimi.dsi.fastutil.objects.ObjectArraySet;
import it.unimi.dsi.fastutil.objects.ObjectSets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import lombok.Getter;
import lombok.NonNull;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.player.FloodgatePlayer;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.chat.dialogue.Dialogue;
import studio.o7.megalodon.chat.dialogue.SimpleDialogue;
import studio.o7.megalodon.chat.question.Question;
import studio.o7.megalodon.flags.Flag;
import studio.o7.megalodon.flags.Flags;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.exceptions.GamePlayerOfflineException;
import studio.o7.megalodon.plugin.Unsafe;
import studio.o7.megalodon.theme.MessageStyle;
import studio.o7.megalodon.theme.MessageType;

/**
 * A joined player. Every message path goes to the Bukkit player, so each throws
 * GamePlayerOfflineException once the player is offline.
 */
@NullMarked
public final class SimpleGamePlayer extends SimpleGameOfflinePlayer implements GamePlayer {

  /**
   * The single criterion of every toast advancement; the same name is awarded and later revoked,
   * so all three uses must match.
   */
  private static final String TOAST_CRITERION = "shown";

  /**
   * The same object that is passed to super, kept with its Player type so the locale, messaging
   * and title API is reachable without a cast.
   */
  private final Player player;
  private final SimpleGamePlayerRegistry registry;
  /**
   * ObjectArraySet is array-backed with linear lookups; the synchronized wrapper makes each single
   * call atomic, and compound updates lock the set itself.
   */
  private final Set<Flag> flags = ObjectSets.synchronize(new ObjectArraySet<>());
  /**
   * Starts as a list owned by this player with an empty header and footer; volatile so a list set
   * on one thread is seen by readers on another.
   */
  @Getter
  private volatile GamePlayerList playerList = new SimpleGamePlayerList(this);

  /**
   * Package-private, so players are made from within this package; the registry passes itself so
   * that askQuestion can reach it.
   */
  SimpleGamePlayer(Player player, SimpleGamePlayerRegistry registry) {
    super(player);
    this.player = player;
    this.registry = registry;
  }

  @Override
  public Player bukkitPlayer() {
    // A Player handle can outlive the session; this check turns any later use into
    // GamePlayerOfflineException instead of acting on a stale player.
    if (!this.player.isOnline()) {
      throw new GamePlayerOfflineException(this);
    }
    return this.player;
  }

  @Override
  Locale clientLocale() {
    return this.player.locale();
  }

  @Override
  public Optional<FloodgatePlayer> floodgatePlayer() {
    // Called only for its online check, and its result is dropped, so an offline player throws
    // instead of getting an empty Optional.
    this.bukkitPlayer();
    return this.floodgate();
  }

  @Override
  public Component getDisplayName() {
    return this.bukkitPlayer().displayName();
  }

  @Override
  public void setDisplayName(@NonNull Component displayName) {
    this.bukkitPlayer().displayName(displayName);
  }

  @Override
  public void sendMessage(Component message) {
    this.bukkitPlayer().sendMessage(message);
  }

  @Override
  public void sendMessage(Translation translation, MessageType type, Function<Component, Component> edit, TagResolver... resolvers) {
    this.sendMessage(this.render(translation, type, edit, resolvers));
  }

  @Override
  public void sendActionbar(Component message) {
    this.bukkitPlayer().sendActionBar(message);
  }

  @Override
  public void sendActionbar(Translation translation, MessageType type, Function<Component, Component> edit, TagResolver... resolvers) {
    this.sendActionbar(this.render(translation, type, edit, resolvers));
  }

  @Override
  public void sendTitle(Title title) {
    this.bukkitPlayer().showTitle(title);
  }

  @Override
  public void sendTitle(Key key, MessageType type, Function<Component, Component> edit, TagResolver... resolvers) {
    // The rendered key becomes the main title with an empty subtitle; Title.title without times
    // uses the default fade and stay times.
    this.sendTitle(Title.title(this.render(Translation.of(key), type, edit, resolvers), Component.empty()));
  }

  @Override
  public void clearTitle() {
    this.bukkitPlayer().clearTitle();
  }

  @Override
  public void resetTitle() {
    this.bukkitPlayer().resetTitle();
  }

  /**
   * The translation in the player's locale, coloured and prefixed by the style that the theme of
   * the translation's instance has for the type, whose sound is played; the edit comes last.
   */
  private Component render(Translation translation, MessageType type, Function<Component, Component> edit, TagResolver... resolvers) {
    Locale locale = this.locale();
    Component text = translation.component(locale, resolvers);
    // orElse(null) sends a type with no style down the plain path, which skips the sound, colour
    // and prefix.
    MessageStyle style = Megalodon.get(translation.namespace()).theme().getStyle(type).orElse(null);
    if (style == null) {
      return edit.apply(text);
    }
    // The sound plays while rendering, before the message itself is sent, and needs the player
    // online.
    style.getSound().ifPresent(this.bukkitPlayer()::playSound);
    // colorIfAbsent only fills a root with no colour, so a colour set by the translation itself
    // wins over the style's colour.
    Component colored = text.colorIfAbsent(style.getColor());
    // A prefix is joined in front as a sibling, so the style colour on the text does not spill
    // onto it; with prefix P and text T the result is edit(P + T), and without one it is edit(T).
    return edit.apply(style.getPrefix(locale, translation.key()).<Component>map(prefix -> Component.textOfChildren(prefix, colored)).orElse(colored));
  }

  @Override
  public void askQuestion(Question question) {
    this.registry.ask(this, question);
  }

  @Override
  public Dialogue createDialogue() {
    // The dialogue is built without any reference to this player.
    return new SimpleDialogue();
  }

  /**
   * Shows the list's header and footer to the player.
   */
  @Override
  public void setPlayerList(@NonNull GamePlayerList playerList) {
    // Assigning alone would not update the client; the identity edit makes the new list resend its
    // current header and footer.
    this.playerList = playerList;
    playerList.edit(header -> header, footer -> footer);
  }

  @Override
  public boolean hasAnyFlag(Flag... flags) {
    // With no flags given, anyMatch finds nothing and returns false.
    return Arrays.stream(flags).anyMatch(this.flags::contains);
  }

  @Override
  public boolean hasAllFlags(Flag... flags) {
    // With no flags given, containsAll of an empty list returns true.
    return this.flags.containsAll(Arrays.asList(flags));
  }

  @Override
  public void addFlags(Flag... flags) {
    this.flags.addAll(Arrays.asList(flags));
  }

  @Override
  public void removeFlags(Flag... flags) {
    this.flags.removeAll(Arrays.asList(flags));
  }

  /**
   * A read-only view of the live flags.
   */
  @Override
  public Set<Flag> getFlags() {
    return Collections.unmodifiableSet(this.flags);
  }

  @Override
  public boolean isSpectating() {
    return this.hasAnyFlag(Flags.SPECTATING);
  }

  @Override
  public void setSpectating() {
    // Holding the set's own lock keeps other flag calls from seeing neither or both state flags
    // between the remove and the add.
    synchronized (this.flags) {
      this.flags.remove(Flags.PLAYING);
      this.flags.add(Flags.SPECTATING);
    }
  }

  @Override
  public void setPlaying() {
    synchronized (this.flags) {
      this.flags.remove(Flags.SPECTATING);
      this.flags.add(Flags.PLAYING);
    }
  }

  /**
   * Loads a hidden advancement with the style's frame on the main thread, grants it, which shows
   * the toast, and revokes and removes it a tick later.
   */
  @Override
  public void sendToast(String title, String description, ToastStyle style) {
    // Fetched on the calling thread, so an offline player throws here before anything is
    // scheduled.
    Player player = this.bukkitPlayer();
    // A random key per toast keeps toasts that overlap within a tick from replacing each other's
    // advancement.
    NamespacedKey key = new NamespacedKey("megalodon", "toast_" + UUID.randomUUID());
    // JsonPrimitive prints as a quoted, escaped JSON string, so quotes in a title stay valid JSON;
    // the frame is the enum name in lower case, as TASK becomes task.
    String json = """
        {"criteria":{"%s":{"trigger":"minecraft:impossible"}},"display":{"icon":{"id":"minecraft:paper"},\
        "title":%s,"description":%s,"frame":"%s","show_toast":true,"announce_to_chat":false,"hidden":true}}"""
        .formatted(TOAST_CRITERION, new JsonPrimitive(title), new JsonPrimitive(description), style.name().toLowerCase(Locale.ROOT));
    Runnable show = () -> {
      Advancement advancement = Bukkit.getUnsafe().loadAdvancement(key, json);
      player.getAdvancementProgress(advancement).awardCriteria(TOAST_CRITERION);
      // One tick later the criterion is revoked and the advancement unloaded, so neither stays in
      // the player's progress nor on the server.
      Bukkit.getScheduler().runTaskLater(Unsafe.instance(), () -> {
        player.getAdvancementProgress(advancement).revokeCriteria(TOAST_CRITERION);
        Bukkit.getUnsafe().removeAdvancement(key);
      }, 1);
    };
    // Loading and awarding advancements runs on the main thread; from any other thread the whole
    // step is scheduled there instead.
    if (Bukkit.isPrimaryThread()) {
      show.run();
    } else {
      Bukkit.getScheduler().runTask(Unsafe.instance(), show);
    }
  }
}
