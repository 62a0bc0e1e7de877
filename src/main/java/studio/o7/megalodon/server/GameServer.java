/*
 * Experimental view of one game server: online and maximum player counts, its id, an optional
 * cluster, and translations stored per key.
 */
package studio.o7.megalodon.server;

import java.util.Optional;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.localization.Translation;

@NullMarked
@ApiStatus.Experimental
public interface GameServer {

    /**
     * Optional lets callers handle a key that holds no information.
     */
    Optional<Translation> getInformation(Key key);

    void setInformation(Key key, Translation information);

    int onlinePlayers();

    int maxPlayers();

    String getId();

    Optional<String> getCluster();
}
