/*
 * Immutable set of named theme colours, built with the Lombok builder and looked up by name.
 * Fields not set on the builder stay null, and getByName reports them as empty.
 */
package studio.o7.megalodon.theme;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.Builder;
import lombok.Getter;

import net.kyori.adventure.text.format.TextColor;

/**
 * A colour for every name; {@link #NAMES} are the names {@link #getByName(String)} knows.
 */
@Getter
@Builder
public final class SimpleThemeColors implements ThemeColors {

    /**
     * Each entry matches a case in getByName. A new colour needs a field, an entry here and a
     * case; without the entry, SimpleTheme creates no tag for it.
     */
    public static final List<String> NAMES = List.of("primary", "secondary", "black", "white", "light_gray", "gray",
            "brown", "red", "orange", "yellow", "lime", "green", "cyan", "light_blue", "blue", "purple", "magenta",
            "pink", "gold", "iron", "netherite", "redstone", "copper", "emerald", "diamond", "lapis", "amethyst");

    private final TextColor primary, secondary, black, white, lightGray, gray, brown, red, orange, yellow, lime, green,
            cyan, lightBlue, blue, purple, magenta, pink, gold, iron, netherite, redstone, copper, emerald, diamond,
            lapis, amethyst;

    /**
     * Names are matched ignoring case, with words joined by underscores ("light_gray").
     */
    @Override
    public Optional<TextColor> getByName(final String name) {
        // Lowercasing with Locale.ROOT lets "LIGHT_GRAY" match under any default locale.
        // "lightGray" and "light gray" match nothing. An unknown name or an unset field gives an
        // empty Optional.
        return Optional.ofNullable(switch (name.toLowerCase(Locale.ROOT)) {
            case "primary" -> this.primary;
            case "secondary" -> this.secondary;
            case "black" -> this.black;
            case "white" -> this.white;
            case "light_gray" -> this.lightGray;
            case "gray" -> this.gray;
            case "brown" -> this.brown;
            case "red" -> this.red;
            case "orange" -> this.orange;
            case "yellow" -> this.yellow;
            case "lime" -> this.lime;
            case "green" -> this.green;
            case "cyan" -> this.cyan;
            case "light_blue" -> this.lightBlue;
            case "blue" -> this.blue;
            case "purple" -> this.purple;
            case "magenta" -> this.magenta;
            case "pink" -> this.pink;
            case "gold" -> this.gold;
            case "iron" -> this.iron;
            case "netherite" -> this.netherite;
            case "redstone" -> this.redstone;
            case "copper" -> this.copper;
            case "emerald" -> this.emerald;
            case "diamond" -> this.diamond;
            case "lapis" -> this.lapis;
            case "amethyst" -> this.amethyst;
            default -> null;
        });
    }
}
