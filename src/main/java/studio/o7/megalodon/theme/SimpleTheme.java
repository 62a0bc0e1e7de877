/*
 * Builds a theme from a colour set, a default prefix and message styles. The constructor indexes
 * the styles by type and combines one MiniMessage tag per resolvable colour name into a single
 * resolver. defaultTheme supplies fixed colours and styles for DEFAULT and INFORMATION. The
 * getters read only what the constructor stored.
 */
package studio.o7.megalodon.theme;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.localization.Translation;

/**
 * Colours, a default prefix and a style per message type; its resolver gives a MiniMessage tag
 * for every colour name, e.g. {@code <primary>} or {@code <light_blue>}.
 */
@NullMarked
@Getter
public final class SimpleTheme implements Theme {

    private final ThemeColors colors;
    private final Translation defaultPrefix;
    private final Map<MessageType, MessageStyle> styles;
    private final TagResolver resolver;

    public SimpleTheme(final ThemeColors colors, final Translation defaultPrefix, final Collection<MessageStyle> styles) {
        this.colors = colors;
        this.defaultPrefix = defaultPrefix;
        // Keyed by type, so a later style of the same type replaces an earlier one; with two
        // INFORMATION styles, the last one wins.
        final Map<MessageType, MessageStyle> byType = new java.util.EnumMap<>(MessageType.class);
        styles.forEach(style -> byType.put(style.getType(), style));
        this.styles = byType;
        // Only names in SimpleThemeColors.NAMES that getByName resolves get a tag. A colour left
        // unset, as in a theme built with only primary and secondary, gets no tag, and getByName
        // answers no other name.
        this.resolver = TagResolver.resolver(SimpleThemeColors.NAMES.stream()
                .flatMap(name -> colors.getByName(name).map(color -> TagResolver.resolver(name, Tag.styling(color))).stream())
                .toList());
    }

    /**
     * The theme used where no listener of the setup event supplies one.
     */
    public static SimpleTheme defaultTheme() {
        final ThemeColors colors = SimpleThemeColors.builder()
                .primary(TextColor.color(0x3AA7F0)).secondary(TextColor.color(0xF0C23A))
                .black(NamedTextColor.BLACK).white(NamedTextColor.WHITE).lightGray(TextColor.color(0xC8C8C8))
                .gray(NamedTextColor.GRAY).brown(TextColor.color(0x8B5A2B)).red(NamedTextColor.RED)
                .orange(TextColor.color(0xFF8C00)).yellow(NamedTextColor.YELLOW).lime(TextColor.color(0x7FFF00))
                .green(NamedTextColor.GREEN).cyan(NamedTextColor.DARK_AQUA).lightBlue(NamedTextColor.AQUA)
                .blue(NamedTextColor.BLUE).purple(NamedTextColor.DARK_PURPLE).magenta(NamedTextColor.LIGHT_PURPLE)
                .pink(TextColor.color(0xFF69B4)).gold(NamedTextColor.GOLD).iron(TextColor.color(0xD8D8D8))
                .netherite(TextColor.color(0x4D494D)).redstone(TextColor.color(0xAA0000)).copper(TextColor.color(0xB4684D))
                .emerald(TextColor.color(0x17DD62)).diamond(TextColor.color(0x2CBAA8)).lapis(TextColor.color(0x21497B))
                .amethyst(TextColor.color(0x9A5CC6))
                .build();
        // The same translation serves as the default prefix and as the INFORMATION prefix.
        final Translation prefix = Translation.of(Key.key("megalodon", "prefix"));
        // DEFAULT has neither prefix nor sound; INFORMATION uses the gray colour and the prefix.
        return new SimpleTheme(colors, prefix, List.of(
                new SimpleMessageStyle(MessageType.DEFAULT, colors.getWhite(), null, null),
                new SimpleMessageStyle(MessageType.INFORMATION, colors.getGray(), prefix, null)));
    }

    @Override
    public TextColor getPrimaryColor() {
        return this.colors.getPrimary();
    }

    @Override
    public TextColor getSecondaryColor() {
        return this.colors.getSecondary();
    }

    @Override
    public Collection<MessageStyle> getMessageStyles() {
        // The copy follows MessageType declaration order, which is how an EnumMap iterates.
        return List.copyOf(this.styles.values());
    }

    @Override
    public Optional<MessageStyle> getStyle(final MessageType type) {
        // Empty when no style of that type was passed to the constructor.
        return Optional.ofNullable(this.styles.get(type));
    }
}
