package studio.o7.megalodon.box;

import java.util.Collection;

import lombok.NonNull;

import net.kyori.adventure.key.Key;

import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.state.GameState;

/**
 * Represents a running, or dormant instance of a {@link GameBox}.
 * @param <T> the box type of this instance
 */
public interface GameBoxInstance<T extends GameBox> {

    /**
     * Gets the instance's original category.
     */
    T box();

    /**
     * Gets all the players within this instance.
     */
    Collection<GamePlayer> players();

    /**
     * Adds a player to this instance.
     * @param player the player to add
     */
    void addPlayer(@NonNull GamePlayer player);

    /**
     * Removes a player from this instance.
     * @param player the player to remove
     */
    void removePlayer(@NonNull GamePlayer player);

    /**
     * Gets this instances current state.
     */
    GameState state();

    /**
     * Sets the state of this {@link GameBoxInstance}.
     * @param state
     * @return Whether the state was set or not.
     */
    boolean state(@NonNull GameState state);


    /**
     * Sets the state of this instance by state type and name.
     * @return Whether the state was set or not.
     */
    boolean state(@NonNull Class<? extends GameState> stateType, @NonNull String name);

    /**
     * Sets the state of this instance by key.
     * @return Whether the state was set or not.
     */
    boolean state(@NonNull Key key);
}
