/*
 * A single translatable key, rendered as a component, a plain string or a list of lore components
 * for a locale. Static factories resolve keys through the Megalodon translation registry, and the
 * Localed overloads only forward the receiver's locale to the Locale-based methods.
 */
package studio.o7.megalodon.localization;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.adventure.Keyed;
import studio.o7.megalodon.item.LoreAffixType;

@NullMarked
public interface Translation extends Keyed {

  Integer MAX_LORE_LENGTH = 35;

  //TODO needs to be removed
  @Deprecated
  static Translation ofAdditionalKey(final Megalodon megalodon, final Translation translation, final String suffix) {
    // Builds a new key by appending the suffix directly to this key's name with no separator, so
    // "menu.title" plus "_lore" looks up "menu.title_lore".
    return Translation.of(megalodon, translation.name() + suffix);
  }

  static Translation of(final Megalodon megalodon, final String key) {
    return megalodon.translations().translation(key);
  }

  static Translation of(final Key key) {
    // The key's namespace selects the Megalodon instance through Megalodon.get, and only the key's
    // value is passed to that instance's translation lookup.
    return Megalodon.get(key.namespace()).translations().translation(key.value());
  }

  /**
   * The locale may be null.
   */
  Component component(@Nullable Locale locale, TagResolver... tagResolvers);

  default Component component(final Localed localed, final TagResolver... tagResolvers) {
    return this.component(localed.locale(), tagResolvers);
  }

  String string(@Nullable Locale locale, TagResolver... tagResolvers);

  default String string(final Localed localed, final TagResolver... tagResolvers) {
    return this.string(localed.locale(), tagResolvers);
  }

  /**
   * Returns one component per lore line, with affixType chosen from LoreAffixType.
   */
  List<Component> components(@Nullable Locale locale, LoreAffixType affixType, TagResolver... tagResolvers);

  default List<Component> components(final Localed localed, final LoreAffixType affixType, final TagResolver... tagResolvers) {
    return this.components(localed.locale(), affixType, tagResolvers);
  }
}
