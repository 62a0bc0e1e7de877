package studio.o7.megalodon.player;

import gentle.Optional;

import java.util.Locale;

import org.bukkit.OfflinePlayer;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.localization.Localed;

@NullMarked
public interface GameOfflinePlayer extends GameOfflinePlayerBound, Localed {

  void locale(Locale locale);

  /**
   * An offline player is its own optional player, so this is never empty.
   */
  @Override
  default Optional<GameOfflinePlayer> optionalPlayer() {
    return Optional.of(this);
  }

  /**
   * Checks whether the player is a Bedrock player.
   *
   * @return {@code true} if the player is a BedrockPlayer, otherwise {@code false}
   */
  boolean isBedrockPlayer();

  /**
   * @see #isBedrockPlayer()
   */
  default boolean isJavaPlayer() {
    // Every player is exactly one of Java or Bedrock, because this is just the negation.
    return !isBedrockPlayer();
  }

  Optional<String> xboxUid();

  /**
   * Gets the username of the player
   *
   * @return the username of the player
   */
  String username();

  /**
   * Get the OfflinePlayer from the plugin for many other operations.
   *
   * @return the BukkitOfflinePlayer object related to said player.
   */
  OfflinePlayer bukkitOfflinePlayer();

  /**
   * Gets whether the player is online.
   *
   * @return true if online, false otherwise.
   */
  default boolean isOnline() {
    // Online state always comes from the Bukkit player and is not cached here.
    return this.bukkitOfflinePlayer().isOnline();
  }
}
