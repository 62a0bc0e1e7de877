/*
 * A read-only view of a theme: its primary and secondary colors, a default prefix translation, a
 * full palette, the message styles per type, and a resolver for text tags.
 */
package studio.o7.megalodon.theme;

import java.util.Collection;
import java.util.Optional;

import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.localization.Translation;

@NullMarked
public interface Theme {
    TextColor getPrimaryColor();

    TextColor getSecondaryColor();

    Translation getDefaultPrefix();

    ThemeColors getColors();

    Collection<MessageStyle> getMessageStyles();

    /**
     * Returns an Optional, so callers must handle a type that no style in getMessageStyles covers.
     */
    Optional<MessageStyle> getStyle(MessageType type);

    TagResolver getResolver();
}
