/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.attribute;

/**
 * Attributes that modifiers change.
 */
public enum Attribute {
    ATTACK_DAMAGE,
    ATTACK_SPEED,
    MAX_HEALTH,
    MOVEMENT_SPEED
}
