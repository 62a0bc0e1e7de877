package studio.o7.megalodon.inventory;

import org.jspecify.annotations.NullMarked;

/**
 * Defines how an inventory handles multiple viewers
 */
@NullMarked
public enum ViewMode {

    /**
     * Each user gets their own instance of the inventory
     * Changes by one player don't affect others
     */
    PRIVATE,

    /**
     * All viewers share the same content
     * Changes by one player are visible to all others
     */
    SHARED
}
