package studio.o7.megalodon.server;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.config.Configuration;

/**
 * Knows this server, whose id and cluster come from the megalodon configuration "server".
 */
@NullMarked
public final class SimpleGameServerRegistry implements GameServerRegistry {

    @Getter
    private final GameServer thisServer;

    public SimpleGameServerRegistry(final Megalodon megalodon) {
        final Configuration config = megalodon.configOrEmpty("server");
        this.thisServer = new SimpleGameServer(config.stringOrElse("id", "local"), config.string("cluster").orElse(null));
    }

    @Override
    public Collection<GameServer> getOnlineServers() {
        return List.of(this.thisServer);
    }

    @Override
    public Optional<GameServer> getServer(final String id) {
        return this.thisServer.getId().equals(id) ? Optional.of(this.thisServer) : Optional.empty();
    }
}
