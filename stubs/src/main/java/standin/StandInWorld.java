/* Stand-in host (Paper cannot be had here): does the server's part for the project's tests and start command. */
package standin;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * A world of the stand-in host.
 */
public final class StandInWorld implements World {

    private final String name;
    private final StandInHost host;

    StandInWorld(String name, StandInHost host) {
        this.name = name;
        this.host = host;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Player> getPlayers() {
        return host.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).map(Player.class::cast).toList();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The particles shown in this world, oldest first.
     */
    public final Queue<Spawned> particles = new ConcurrentLinkedQueue<>();

    public record Spawned(Particle particle, Location location, int count, Object data) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        particles.add(new Spawned(particle, location.clone(), count, data));
    }
}
