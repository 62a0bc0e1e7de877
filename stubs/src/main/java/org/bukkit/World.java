/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * A world of the server.
 */
public interface World {

    String getName();

    /**
     * The joined players standing in this world.
     */
    List<Player> getPlayers();

    /**
     * Shows count particles at the location, with the particle's data (e.g. {@link Particle.DustOptions}).
     */
    <T> void spawnParticle(Particle particle, Location location, int count, T data);
}
