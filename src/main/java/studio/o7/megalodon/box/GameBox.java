package studio.o7.megalodon.box;

import net.kyori.adventure.key.KeyPattern;

import org.bukkit.plugin.Plugin;

/**
 * Represents a type of game or minigame that can be instantiated, played, and removed when over.
 */
public interface GameBox {

    /**
     * The plugin providing this box.
     */
    Plugin plugin();

    /**
     * The ID of this BOX shared across all instances.
     */
    @KeyPattern.Value
    String id();
}
