/*
 * Built-in game states owned by the megalodon plugin; idle is the only constant.
 */
package studio.o7.megalodon.state;

import lombok.AllArgsConstructor;

import net.kyori.adventure.key.KeyPattern;

import org.bukkit.plugin.Plugin;

import studio.o7.megalodon.Megalodon;

/**
 * Lombok leaves the initialized plugin field out, so the generated constructor takes only the id.
 */
@AllArgsConstructor
public enum PredefinedStates implements GameState {

    IDLE("idle"),
    ;

    /**
     * Evaluated for each constant during enum class initialization, so Megalodon.get("megalodon")
     * runs the first time this enum is touched.
     */
    private final Plugin plugin = Megalodon.get("megalodon").plugin();
    private final String id;

    @Override
    public Plugin plugin() {
        return this.plugin;
    }

    @Override
    public @KeyPattern.Value String id() {
        return this.id;
    }
}
