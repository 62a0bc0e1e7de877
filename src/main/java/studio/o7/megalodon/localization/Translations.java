/*
 * Registry of translation bundles that resolves keys to Translation objects and renders them per
 * locale. Lookup methods accept a nullable locale, and the Localed overloads only pass on the
 * object's locale.
 */
package studio.o7.megalodon.localization;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.item.LoreAffixType;

@NullMarked
public interface Translations {

  void registerBundle(String baseName);

  void reloadBundles();

  Translation translation(String key);

  /**
   * The String and Key overloads both accept a null locale.
   */
  boolean existsKey(String key, @Nullable Locale locale);

  boolean existsKey(Key key, @Nullable Locale locale);

  default boolean existsKey(final String key, final Localed localed) {
    return this.existsKey(key, localed.locale());
  }

  default boolean existsKey(final Key key, final Localed localed) {
    return this.existsKey(key, localed.locale());
  }

  /**
   * Key-based counterparts of Translation's string, component and components, for use without
   * first obtaining a Translation.
   */
  String string(String key, @Nullable Locale locale);

  Component component(String key, @Nullable Locale locale, TagResolver... tagResolvers);

  List<Component> components(String key, @Nullable Locale locale, LoreAffixType affixType, TagResolver... tagResolvers);
}
