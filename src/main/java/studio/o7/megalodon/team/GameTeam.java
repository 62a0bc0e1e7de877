/*
 * Defines a team: membership bounded by a size, scoreboard-style options, color and translated
 * name, prefix and suffix, plus chat through GameChat. Changes that go through futures complete
 * once applied; setSize and the getters act directly.
 */
package studio.o7.megalodon.team;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.scoreboard.Team;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.adventure.Keyed;
import studio.o7.megalodon.chat.GameChat;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;

@NullMarked
public interface GameTeam extends GameChat, Keyed {
  /**
   * In AbstractGameTeam, true means the player is a member afterwards, and false means the team
   * was full or the join event was cancelled.
   */
  CompletableFuture<Boolean> addPlayer(GamePlayer player);
  CompletableFuture<Boolean> removePlayer(GamePlayer player);
  boolean isMember(GamePlayer player);
  Collection<GamePlayer> members();
  int getPlayerCount();
  int getSize();
  void setSize(int value);
  CompletableFuture<Void> setColor(NamedTextColor value);
  NamedTextColor getColor();
  CompletableFuture<Void> setOption(Team.Option option, Team.OptionStatus status);
  Team.OptionStatus getOption(Team.Option option);
  CompletableFuture<Void> setAllowFriendlyFire(boolean value);
  boolean allowFriendlyFire();
  CompletableFuture<Void> setCanSeeFriendlyInvisible(boolean value);
  boolean canSeeFriendlyInvisibles();
  CompletableFuture<Void> setDisplayName(Translation value);
  Translation getDisplayName();
  Translation getPrefix();
  CompletableFuture<Void> setPrefix(Translation value);
  Translation getSuffix();
  CompletableFuture<Void> setSuffix(Translation value);
}
