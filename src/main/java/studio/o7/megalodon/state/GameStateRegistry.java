/*
 * Registry of game states, itself a namespaced Bukkit listener, that stores states and finds them
 * by type and id or by Adventure key.
 */
package studio.o7.megalodon.state;

import java.util.Collection;

import lombok.NonNull;

import net.kyori.adventure.key.Key;

import studio.o7.megalodon.registry.GameRegistry;

public interface GameStateRegistry extends GameRegistry {

    <T extends GameState> T state(@NonNull Class<T> stateType, @NonNull String id);

    GameState state(@NonNull Key key);

    <T extends GameState> void register(@NonNull T state);

    Collection<? extends GameState> states();
}
