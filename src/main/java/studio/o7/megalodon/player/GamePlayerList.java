/*
 * Per-player tab list header and footer control. Each side can be set from a Translation, a raw
 * string, a string with tag resolvers or a ready Component, transformed with a function, or
 * cleared; the set, edit and clear methods act on header and footer together.
 */
package studio.o7.megalodon.player;

import java.util.function.Function;

import lombok.NonNull;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import studio.o7.megalodon.localization.Translation;

public interface GamePlayerList {
  void setHeader(@NonNull Translation header);

  void setHeader(@NonNull String header);

  void setHeader(@NonNull String header, @NonNull TagResolver... tagResolvers);

  void setHeader(@NonNull Component header);

  /**
   * Takes a function from Component to Component instead of a fixed value.
   */
  void editHeader(@NonNull Function<Component, Component> headerEditFunction);

  void clearHeader();

  void setFooter(@NonNull Translation footer);

  void setFooter(@NonNull String footer);

  void setFooter(@NonNull String footer, @NonNull TagResolver... tagResolvers);

  void setFooter(@NonNull Component footer);

  void editFooter(@NonNull Function<Component, Component> footerEditFunction);

  void clearFooter();

  /**
   * The paired set overloads take header and footer of the same kind, mirroring the single-side
   * setters.
   */
  void set(@NonNull Translation header, @NonNull Translation footer);

  void set(@NonNull String header, @NonNull String footer);

  void set(@NonNull String header, @NonNull String footer, @NonNull TagResolver... tagResolvers);

  void set(@NonNull Component header, @NonNull Component footer);

  void edit(@NonNull Function<Component, Component> headerEditFunction, @NonNull Function<Component, Component> footerEditFunction);

  /**
   * Counterpart of clearHeader plus clearFooter in one call.
   */
  void clear();
}
