/*
 * A named palette of text colors. It has primary and secondary entries, a fixed list of named
 * hues, and a lookup by string name.
 */
package studio.o7.megalodon.theme;

import java.util.Optional;

import net.kyori.adventure.text.format.TextColor;

public interface ThemeColors {
    TextColor getPrimary();

    TextColor getSecondary();

    TextColor getBlack();

    TextColor getWhite();

    TextColor getLightGray();

    TextColor getGray();

    TextColor getBrown();

    TextColor getRed();

    TextColor getOrange();

    TextColor getYellow();

    TextColor getLime();

    TextColor getGreen();

    TextColor getCyan();

    TextColor getLightBlue();

    TextColor getBlue();

    TextColor getPurple();

    TextColor getMagenta();

    TextColor getPink();

    TextColor getGold();

    TextColor getIron();

    TextColor getNetherite();

    TextColor getRedstone();

    TextColor getCopper();

    TextColor getEmerald();

    TextColor getDiamond();

    TextColor getLapis();

    TextColor getAmethyst();

    /**
     * Returns an Optional, so an unknown name yields an empty result rather than an exception, and
     * callers must supply their own fallback.
     */
    Optional<TextColor> getByName(String name);
}
