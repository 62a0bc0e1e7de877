package studio.o7.megalodon.player;

import gentle.Optional;

import lombok.NonNull;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

import studio.o7.megalodon.chat.dialogue.Dialogue;
import studio.o7.megalodon.chat.question.Question;
import studio.o7.megalodon.flags.Flaggable;
import studio.o7.megalodon.player.exceptions.GamePlayerOfflineException;
import studio.o7.megalodon.theme.Messageable;

/**
 * A GamePlayer is also a GameOfflinePlayer, so it can be passed anywhere an offline player is
 * expected.
 */
public interface GamePlayer extends GamePlayerBound, GameOfflinePlayer, Messageable, Flaggable {

  @Override
  default Optional<GameOfflinePlayer> optionalPlayer() {
    return Optional.of(this);
  }

  /**
   * Throws GamePlayerOfflineException when called on a player that is offline.
   */
  Optional<FloodgatePlayer> floodgatePlayer() throws GamePlayerOfflineException;

  Player bukkitPlayer() throws GamePlayerOfflineException;

  /**
   * Get the OfflinePlayer from the plugin for many other operations.
   *
   * @return the BukkitOfflinePlayer object related to said player.
   */
  @Override
  default OfflinePlayer bukkitOfflinePlayer() {
    return this.bukkitPlayer();
  }

  /**
   * An online player always resolves to itself.
   */
  @Override
  default Optional<GamePlayer> onlinePlayer() {
    return Optional.of(this);
  }

  Component getDisplayName();

  /**
   * Changes the display name of the player
   */
  void setDisplayName(@NonNull Component displayName);

  void askQuestion(Question question);


  Dialogue createDialogue();


  /**
   * Sets the player list of this player.
   */
  void setPlayerList(@NonNull GamePlayerList playerList);

  /**
   * Get the player list currently registered to this player
   */
  GamePlayerList getPlayerList();

  /**
   * Checks if the player is in Spectate Mode
   *
   * @return {@code true} if the player is spectating, otherwise {@code false}
   */
  boolean isSpectating();

  void setSpectating();

  void setPlaying();

  void sendToast(String title, String description, ToastStyle style);

}
