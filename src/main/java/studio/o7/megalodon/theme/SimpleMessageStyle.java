package studio.o7.megalodon.theme;

import java.util.Locale;
import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.localization.Translation;

/**
 * How messages of one type look: colour, an optional prefix translation and an optional sound.
 */
@NullMarked
@RequiredArgsConstructor
public final class SimpleMessageStyle implements MessageStyle {

    @Getter
    private final MessageType type;
    @Getter
    private final TextColor color;
    private final @Nullable Translation prefix;
    private final @Nullable Sound sound;

    @Override
    public Optional<Sound> getSound() {
        return Optional.ofNullable(this.sound);
    }

    /**
     * The prefix in the locale, rendered with the theme resolver of the instance that the key's
     * namespace names.
     */
    @Override
    public Optional<Component> getPrefix(@Nullable final Locale locale, final Key resolver) {
        if (this.prefix == null) return Optional.empty();
        return Optional.of(this.prefix.component(locale, Megalodon.get(resolver.namespace()).theme().getResolver()));
    }
}
