/* Stand-in for the Floodgate API (not served here): only the members this project calls. */
package org.geysermc.floodgate.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

/**
 * Knows which online players joined from Bedrock Edition.
 */
public final class FloodgateApi {

    private static final FloodgateApi INSTANCE = new FloodgateApi();

    private final Map<UUID, FloodgatePlayer> players = new ConcurrentHashMap<>();

    public static FloodgateApi getInstance() {
        return INSTANCE;
    }

    /**
     * The Bedrock player of that UUID while he is online, else null.
     */
    public FloodgatePlayer getPlayer(UUID uuid) {
        return Bukkit.getPlayer(uuid) == null ? null : players.get(uuid);
    }

    /**
     * Stand-in only: the host lets a Bedrock player in before his join event.
     */
    public void addPlayer(FloodgatePlayer player) {
        players.put(player.getJavaUniqueId(), player);
    }
}
