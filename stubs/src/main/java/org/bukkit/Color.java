/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit;

/**
 * An RGB colour.
 */
public record Color(int red, int green, int blue) {

    public static final Color WHITE = fromRGB(255, 255, 255);
    public static final Color RED = fromRGB(255, 0, 0);

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
