/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit;

import java.util.Locale;

/**
 * Item and block types.
 */
public enum Material {
    AIR,
    STONE,
    PLAYER_HEAD,
    PAPER,
    ARROW,
    BARRIER,
    DIAMOND,
    DIAMOND_SWORD,
    GRAY_STAINED_GLASS_PANE;

    /**
     * Finds a material by name, ignoring case and a "minecraft:" prefix; null when none matches.
     */
    public static Material matchMaterial(String name) {
        String plain = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(plain)) return material;
        }
        return null;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
