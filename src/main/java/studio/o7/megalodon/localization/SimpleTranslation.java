/*
 * Names a translation key of one Megalodon instance and renders it through that instance's
 * translations at each call, so every call sees the bundle values loaded at that time.
 */
package studio.o7.megalodon.localization;

import java.util.List;
import java.util.Locale;

import lombok.RequiredArgsConstructor;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.item.LoreAffixType;

/**
 * A key of one instance's translations, rendered when asked.
 */
@NullMarked
@RequiredArgsConstructor
public final class SimpleTranslation implements Translation {

    private final Megalodon megalodon;
    private final String key;

    @Override
    public Key key() {
        // The key gains the instance's namespace, e.g. key menu.title in namespace game gives
        // game:menu.title.
        return Key.key(this.megalodon.namespace(), this.key);
    }

    @Override
    public Component component(@Nullable final Locale locale, final TagResolver... tagResolvers) {
        return this.megalodon.translations().component(this.key, locale, tagResolvers);
    }

    /**
     * The plain text of the rendered component.
     */
    @Override
    public String string(@Nullable final Locale locale, final TagResolver... tagResolvers) {
        return PlainTextComponentSerializer.plainText().serialize(this.component(locale, tagResolvers));
    }

    @Override
    public List<Component> components(@Nullable final Locale locale, final LoreAffixType affixType, final TagResolver... tagResolvers) {
        return this.megalodon.translations().components(this.key, locale, affixType, tagResolvers);
    }

    @Override
    public boolean equals(final Object other) {
        // Any Translation with the same namespaced key counts as equal, whatever its class;
        // hashCode uses the same key, so the two stay consistent.
        return other instanceof Translation translation && this.key().equals(translation.key());
    }

    @Override
    public int hashCode() {
        return this.key().hashCode();
    }

    @Override
    public String toString() {
        // Prints the key in namespace:value form.
        return this.key().asString();
    }
}
