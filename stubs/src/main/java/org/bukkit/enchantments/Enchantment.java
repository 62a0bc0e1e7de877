/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

/**
 * An enchantment, known by its key.
 */
public record Enchantment(NamespacedKey key, int maxLevel) {

    public static final Enchantment SHARPNESS = new Enchantment(NamespacedKey.minecraft("sharpness"), 5);
    public static final Enchantment UNBREAKING = new Enchantment(NamespacedKey.minecraft("unbreaking"), 3);

    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
