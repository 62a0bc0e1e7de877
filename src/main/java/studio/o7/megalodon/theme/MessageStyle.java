/*
 * Describes how one MessageType is presented: an optional sound, an optional prefix looked up by a
 * nullable locale and a resolver key, and a text color.
 */
package studio.o7.megalodon.theme;

import java.util.Locale;
import java.util.Optional;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public interface MessageStyle {
    Optional<Sound> getSound();

    Optional<Component> getPrefix(@Nullable Locale locale, Key resolver);

    TextColor getColor();

    MessageType getType();
}
