/*
 * Anything that carries a locale for translation lookups, and that may or may not be backed by a
 * player.
 */
package studio.o7.megalodon.localization;

import gentle.Optional;

import java.util.Locale;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.player.GameOfflinePlayer;

@NullMarked
public interface Localed {

  Locale locale();

  default boolean hasLocale(Locale locale) {
    return this.locale().equals(locale);
  }

  /**
   * Returns empty by default; GameOfflinePlayer overrides this to return itself.
   */
  default Optional<GameOfflinePlayer> optionalPlayer() {
    return Optional.empty();
  }
}
