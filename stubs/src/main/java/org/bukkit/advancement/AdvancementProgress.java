/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.advancement;

/**
 * One player's progress on one advancement.
 */
public interface AdvancementProgress {

    /**
     * Grants the criterion; false when it is unknown or already granted.
     */
    boolean awardCriteria(String criteria);

    /**
     * Takes the criterion back; false when it was not granted.
     */
    boolean revokeCriteria(String criteria);
}
