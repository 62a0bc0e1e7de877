package studio.o7.megalodon.box;

import java.util.Collection;

import lombok.NonNull;

import net.kyori.adventure.key.Key;

import studio.o7.megalodon.registry.GameRegistry;

/**
 * Interface for the storage and management of {@link GameBox} and {@link GameBoxInstance}.
 */
public interface GameBoxRegistry extends GameRegistry {

    /**
     * Creates a new {@link GameBoxInstance} to the given {@link GameBox} id.
     */
    <T extends GameBox> GameBoxInstance<T> create(@NonNull Class<T> boxType, @NonNull String id);

    /**
     * Creates a new {@link GameBoxInstance} to the given {@link GameBox} id.
     * @param key The namespace of the plugin and the id of the box.
     */
    GameBoxInstance<?> create(@NonNull Key key);

    /**
     * Creates a new {@link GameBoxInstance} of the given {@link GameBox}.
     */
    <T extends GameBox> GameBoxInstance<T> create(@NonNull T box);


    /**
     * Registers the given {@link GameBox}.
     */
    <T extends GameBox> void register(@NonNull T box);

    /**
     * Gets a {@link GameBox} based off its plugin namespace and id.
     * @param key The namespace of the plugin and the id of the box.
     */
    GameBox box(@NonNull Key key);

    /**
     * Gets all {@link GameBox} registered.
     */
    Collection<GameBox> boxes();

    /**
     * Gets all {@link GameBoxInstance} created.
     */
    Collection<? extends GameBoxInstance<?>> boxInstances();
}
