/*
 * A game state is identified by its owning plugin and an id that fits the Adventure key value
 * pattern.
 */
package studio.o7.megalodon.state;

import net.kyori.adventure.key.KeyPattern;

import org.bukkit.plugin.Plugin;

public interface GameState {

    Plugin plugin();

    @KeyPattern.Value String id();
}
