/*
 * Experimental lookup of game servers: all online ones, one by id as an Optional, and the server
 * this code runs on.
 */
package studio.o7.megalodon.server;

import java.util.Collection;
import java.util.Optional;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;

@NullMarked
@ApiStatus.Experimental
public interface GameServerRegistry {

    Collection<GameServer> getOnlineServers();

    Optional<GameServer> getServer(String id);

    GameServer getThisServer();
}
