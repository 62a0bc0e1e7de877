/*
 * Models one game team: a member set with a capacity, display settings read from per-team
 * configuration and translation keys, and scoreboard-style options. Every setter except setSize
 * runs on the plugin work pool and does nothing when the value is unchanged. Otherwise it stores
 * the value, calls the matching protected hook and fires a GameTeamUpdateEvent. Joining and
 * leaving each fire a cancellable event before membership changes, then message both the team and
 * the affected player. The broadcast methods fan out over a read-only view of the current members.
 */
package studio.o7.megalodon.team;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.ObjectArraySet;
import it.unimi.dsi.fastutil.objects.ObjectSets;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.KeyPattern;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.title.Title;

import org.bukkit.scoreboard.Team;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.config.Configuration;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.plugin.Unsafe;
import studio.o7.megalodon.team.events.GameTeamPlayerJoinEvent;
import studio.o7.megalodon.team.events.GameTeamPlayerQuitEvent;
import studio.o7.megalodon.team.events.GameTeamUpdateEvent;
import studio.o7.megalodon.theme.MessageType;
import studio.o7.megalodon.theme.Messageable;
import studio.o7.megalodon.utils.EventUtils;

@NullMarked
@Slf4j(topic = "GameTeams")
public abstract class AbstractGameTeam implements GameTeam {

  /**
   * The PLAYER_* keys go to the player who joined or quit, and the TEAM_* keys go to the rest of
   * the team.
   */
  private static final Key I18N_PLAYER_JOINED_TEAM = Key.key("megalodon", "player_joined_team");
  private static final Key I18N_TEAM_PLAYER_JOINED = Key.key("megalodon", "team_player_joined");
  private static final Key I18N_PLAYER_QUIT_TEAM = Key.key("megalodon", "player_quit_team");
  private static final Key I18N_TEAM_PLAYER_QUIT = Key.key("megalodon", "team_player_quit");

  /**
   * Wrapped so that single calls are synchronized. The set is array-backed, so contains and add
   * scan the members linearly.
   */
  private final Set<GamePlayer> members = ObjectSets.synchronize(new ObjectArraySet<>());
  /**
   * Options never set have no entry here, and getOption reports them as ALWAYS.
   */
  private final Map<Team.Option, Team.OptionStatus> options = Object2ObjectMaps.synchronize(new Object2ObjectArrayMap<>());

  /* immutables */
  protected final Megalodon megalodon;
  protected final Key key;
  protected final Configuration config;

  /* mutables */
  private Translation displayName;
  private Translation prefix;
  private Translation suffix;
  private NamedTextColor color;
  /**
   * Keeps this default of 10 unless the configuration has a "size" entry.
   */
  private int size = 10;
  private boolean friendlyFire;
  private boolean friendlyInvisibles;

  /**
   * The key comes from megalodon.withValue and the settings from the "teams/<value>"
   * configuration. Color defaults to GRAY and both friendly flags default to false.
   */
  public AbstractGameTeam(Megalodon megalodon, @KeyPattern.Value String value) {
    this.megalodon = megalodon;
    this.key = megalodon.withValue(value);
    this.config = megalodon.configOrEmpty("teams/" + value);

    log.info("Initialized GameTeam `{}`", key.asString());

    /* set internationalized info (e.g. `prefix`, `suffix` and `display_name`) */
    this.displayName = Translation.of(Key.key(key.namespace(), "team_" + value + "_display_name"));
    this.prefix = Translation.of(Key.key(key.namespace(), "team_" + value + "_prefix"));
    this.suffix = Translation.of(Key.key(key.namespace(), "team_" + value + "_suffix"));

    this.color = config.namedTextColorOrElse("color", NamedTextColor.GRAY);
    this.friendlyFire = config.boolOrFalse("friendlyFire");
    this.friendlyInvisibles = config.boolOrFalse("friendlyInvisibles");
    // The local variable shadows the field. A missing entry reads as -1 and leaves the field at
    // 10, and so does an explicit -1 in the configuration.
    int size = this.config.int32OrElse("size", -1);
    if (size == -1) return;
    this.size = size;
  }

  /**
   * No-op extension points. Each runs on the work-pool thread after its state change. The join and
   * the color, prefix, suffix and display-name hooks run while this team's monitor is held.
   */
  protected void onJoin(GamePlayer player) {}
  protected void onQuit(GamePlayer player) {}
  protected void onUpdateDisplayName(Translation value) {}
  protected void onUpdatePrefix(Translation value) {}
  protected void onUpdateSuffix(Translation value) {}
  protected void onUpdateColor(NamedTextColor value) {}
  protected void onUpdateOption(Team.Option option, Team.OptionStatus status) {}
  protected void onUpdateFriendlyFire(boolean value) {}
  protected void onUpdateFriendlyInvisibles(boolean value) {}

  @Override
  public final CompletableFuture<Boolean> addPlayer(GamePlayer player) {
    return CompletableFuture.supplyAsync(() -> {
      // Held from the size check to the add, so joins at once cannot overfill the team.
      synchronized (this) {
        // A repeat join reports success without firing the event or sending any message.
        if (this.members.contains(player)) return true;
        // A team with size 10 and 10 members rejects the join. A size of zero or below rejects
        // every player.
        if (this.getPlayerCount() >= this.getSize()) return false;
        String name = player.username();

        GameTeamPlayerJoinEvent event = new GameTeamPlayerJoinEvent(this, player);
        // The event is fired while the team's lock is held, so listeners run before any other join
        // on this team can pass the size check.
        EventUtils.callEvent(event);
        if (event.isCancelled()) return false;

        // The team is messaged before the add, so the joining player does not receive the
        // team-wide notice.
        this.sendMessage(I18N_TEAM_PLAYER_JOINED, MessageType.INFORMATION, Placeholder.unparsed("name", name));
        this.members.add(player);
        this.onJoin(player);
        // The team name is rendered separately for the receiving player through
        // Translation.component.
        player.sendMessage(I18N_PLAYER_JOINED_TEAM, MessageType.INFORMATION, Placeholder.component("team", this.getDisplayName().component(player)));
        return true;
      }
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Boolean> removePlayer(GamePlayer player) {
    return CompletableFuture.supplyAsync(() -> {
      if (!this.members.contains(player)) return true;
      String name = player.username();

      GameTeamPlayerQuitEvent event = new GameTeamPlayerQuitEvent(this, player);
      EventUtils.callEvent(event);
      if (event.isCancelled()) return false;

      // The player is removed before the team is messaged, so the leaver receives only the
      // personal quit message.
      this.members.remove(player);
      this.sendMessage(I18N_TEAM_PLAYER_QUIT, MessageType.INFORMATION, Placeholder.unparsed("name", name));
      this.onQuit(player);
      player.sendMessage(I18N_PLAYER_QUIT_TEAM, MessageType.INFORMATION, Placeholder.component("team", this.getDisplayName().component(player)));
      return true;
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> setColor(NamedTextColor value) {
    return CompletableFuture.runAsync(() -> {
      synchronized (this) {
        if (this.color.equals(value)) return;
        this.color = value;
        this.onUpdateColor(value);
        EventUtils.callEvent(new GameTeamUpdateEvent(this));
      }
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> setPrefix(Translation value) {
    return CompletableFuture.runAsync(() -> {
      synchronized (this) {
        if (this.prefix.equals(value)) return;
        this.prefix = value;
        this.onUpdatePrefix(value);
        EventUtils.callEvent(new GameTeamUpdateEvent(this));
      }
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> setSuffix(Translation value) {
    return CompletableFuture.runAsync(() -> {
      synchronized (this) {
        if (this.suffix.equals(value)) return;
        this.suffix = value;
        this.onUpdateSuffix(value);
        EventUtils.callEvent(new GameTeamUpdateEvent(this));
      }
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> setDisplayName(Translation value) {
    return CompletableFuture.runAsync(() -> {
      synchronized (this) {
        if (this.displayName.equals(value)) return;
        this.displayName = value;
        this.onUpdateDisplayName(value);
        EventUtils.callEvent(new GameTeamUpdateEvent(this));
      }
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> setOption(Team.Option option, Team.OptionStatus status) {
    return CompletableFuture.runAsync(() -> {
      if (status.equals(this.options.get(option))) return;
      this.options.put(option, status);
      this.onUpdateOption(option, status);
      EventUtils.callEvent(new GameTeamUpdateEvent(this));
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> setAllowFriendlyFire(boolean value) {
    return CompletableFuture.runAsync(() -> {
      if (this.friendlyFire == value) return;
      this.friendlyFire = value;
      this.onUpdateFriendlyFire(this.friendlyFire);
      EventUtils.callEvent(new GameTeamUpdateEvent(this));
    }, Unsafe.instance().workPool());
  }

  @Override
  public final CompletableFuture<Void> setCanSeeFriendlyInvisible(boolean value) {
    return CompletableFuture.runAsync(() -> {
      if (this.friendlyInvisibles == value) return;
      this.friendlyInvisibles = value;
      this.onUpdateFriendlyInvisibles(value);
      EventUtils.callEvent(new GameTeamUpdateEvent(this));
    }, Unsafe.instance().workPool());
  }

  @Override
  public final boolean canSeeFriendlyInvisibles() {
    return this.friendlyInvisibles;
  }

  @Override
  public final boolean allowFriendlyFire() {
    return this.friendlyFire;
  }

  @Override
  public final Team.OptionStatus getOption(Team.Option option) {
    // ALWAYS is the fallback for options never set through setOption.
    return this.options.getOrDefault(option, Team.OptionStatus.ALWAYS);
  }

  @Override
  public final NamedTextColor getColor() {
    return this.color;
  }

  @Override
  public final Translation getPrefix() {
    return this.prefix;
  }

  @Override
  public final Translation getSuffix() {
    return this.suffix;
  }

  @Override
  public final Translation getDisplayName() {
    return this.displayName;
  }

  public String getTag() {
    // Prefixes the key's value with "@", so a team built from "red" gives "@red".
    return "@" + this.key.value();
  }

  @Override
  public boolean isMember(GamePlayer player) {
    return this.members.contains(player);
  }

  @Override
  public final Collection<GamePlayer> members() {
    // Read-only view backed by the live set, so later joins and quits show through it.
    return Collections.unmodifiableSet(this.members);
  }

  @Override
  public final int getPlayerCount() {
    return this.members.size();
  }

  @Override
  public final void setSize(int value) {
    this.size = value;
  }

  @Override
  public final int getSize() {
    return this.size;
  }

  @Override
  public final void sendMessage(Component message) {
    this.forEachPlayer(player -> player.sendMessage(message));
  }

  @Override
  public final void sendMessage(Translation translation, MessageType type, Function<Component, Component> edit, TagResolver... resolvers) {
    this.forEachPlayer(player -> player.sendMessage(translation, type, edit, resolvers));
  }

  @Override
  public final void sendActionbar(Component message) {
    this.forEachPlayer(player -> player.sendActionbar(message));
  }

  @Override
  public final void sendActionbar(
      Translation translation,
      MessageType type, Function<Component, Component> edit,
      TagResolver... resolvers
  ) {
    this.forEachPlayer(player -> player.sendActionbar(translation, type, edit, resolvers));
  }

  @Override
  public final void sendTitle(Title title) {
    this.forEachPlayer(player -> player.sendTitle(title));
  }

  @Override
  public final void sendTitle(Key key, MessageType type, Function<Component, Component> edit, TagResolver... resolvers) {
    this.forEachPlayer(player -> player.sendTitle(key, type, edit, resolvers));
  }

  @Override
  public final void clearTitle() {
    this.forEachPlayer(Messageable::clearTitle);
  }

  @Override
  public final void resetTitle() {
    this.forEachPlayer(Messageable::resetTitle);
  }

  private void forEachPlayer(Consumer<GamePlayer> playerConsumer) {
    // Iterates the read-only members view, so every broadcast reaches the members present during
    // the iteration.
    this.members().forEach(playerConsumer);
  }

  @Override
  public final Key key() {
    return this.key;
  }
}
