package studio.o7.megalodon.player;

import gentle.Optional;

import java.util.Locale;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.bukkit.OfflinePlayer;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
@RequiredArgsConstructor
public class SimpleGameOfflinePlayer implements GameOfflinePlayer {

  /**
   * Floodgate is installed when its API can be loaded.
   */
  private static final boolean FLOODGATE = isFloodgateInstalled();

  private final OfflinePlayer bukkitOfflinePlayer;
  private volatile @Nullable Locale locale;

  @Override
  public UUID uniqueId() {
    return this.bukkitOfflinePlayer.getUniqueId();
  }

  @Override
  public GameOfflinePlayer offlinePlayer() {
    return this;
  }

  @Override
  public String username() {
    return this.bukkitOfflinePlayer.getName();
  }

  /**
   * Stays the Bukkit player once offline, so isOnline() turns false instead of throwing.
   */
  @Override
  public OfflinePlayer bukkitOfflinePlayer() {
    return this.bukkitOfflinePlayer;
  }

  @Override
  public Locale locale() {
    Locale locale = this.locale;
    return locale != null ? locale : this.clientLocale();
  }

  @Override
  public void locale(Locale locale) {
    this.locale = locale;
  }

  /**
   * The locale used until one is set; an offline player has no client, so the game's default.
   */
  Locale clientLocale() {
    return Locale.US;
  }

  @Override
  public boolean isBedrockPlayer() {
    return this.floodgate().isPresent();
  }

  @Override
  public Optional<String> xboxUid() {
    return this.floodgate().map(FloodgatePlayer::getXuid);
  }

  /**
   * Floodgate knows only the players who are online.
   */
  Optional<FloodgatePlayer> floodgate() {
    return FLOODGATE ? Optional.maybe(FloodgateApi.getInstance().getPlayer(this.uniqueId())) : Optional.empty();
  }

  private static boolean isFloodgateInstalled() {
    try {
      Class.forName("org.geysermc.floodgate.api.FloodgateApi");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }
}
