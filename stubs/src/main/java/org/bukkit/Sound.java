/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit;

/**
 * Sounds the client can play.
 */
public enum Sound {
    BLOCK_CHEST_OPEN,
    BLOCK_CHEST_CLOSE,
    UI_BUTTON_CLICK,
    ITEM_BOOK_PAGE_TURN;

    /**
     * The sound's key, for example "block.chest.open".
     */
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(java.util.Locale.ROOT).replace('_', '.'));
    }
}
