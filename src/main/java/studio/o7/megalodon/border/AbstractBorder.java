/*
 * Drives a shrinking border with a one-tick Bukkit timer started in the constructor: each tick
 * counts time, and once the waiting period has passed it calls shrink, which lowers the size and
 * draws the subclass's edge in dust particles. Every 20 ticks, players of the world outside
 * isInside take the outside damage. Subclasses give the shape through isInside, edge and the
 * near-border points, while size and middle point are shared state.
 */
package studio.o7.megalodon.border;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitTask;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.Megalodon;

/**
 * A border that, once created, waits, then closes evenly down to its minimum closed size. It
 * ticks on the main thread while enabled; disabling it pauses the waiting, the closing and the
 * damage.
 */
@NullMarked
public abstract class AbstractBorder implements Border {

    /**
     * Length of a server tick at 20 ticks per second, used to turn millisecond durations into tick
     * counts.
     */
    private static final long TICK_MILLIS = 50;

    private final Megalodon megalodon;
    @Getter
    private final World world;
    protected volatile Location middlePoint;
    @Getter
    protected volatile double size;
    @Getter
    private volatile Color particleColor = Color.RED;
    @Getter
    private volatile double outsideDamage;
    @Getter
    private final double minClosedSize;
    @Getter
    private final Long waitingDuration, closingDuration;
    private @Nullable BukkitTask task;
    /**
     * Ticks since creation and shrink steps taken; disabling keeps both, so enabling resumes where
     * it paused.
     */
    private long ticks, shrinks;

    protected AbstractBorder(@NonNull Megalodon megalodon, @NonNull World world, @NonNull Location middlePoint, double size,
                             long waitingTime, @NonNull TimeUnit waitingTU, long closingTime, @NonNull TimeUnit closingTU,
                             double minClosedSize, double outsideDamage) {
        this.megalodon = megalodon;
        this.world = world;
        this.middlePoint = middlePoint.clone();
        this.size = size;
        this.waitingDuration = waitingTU.toMillis(waitingTime);
        this.closingDuration = closingTU.toMillis(closingTime);
        this.minClosedSize = minClosedSize;
        this.outsideDamage = outsideDamage;
        enable();
    }

    /**
     * The points of the border's edge every particleDistance blocks, at height particleY where
     * the edge has one.
     */
    protected abstract Collection<Location> edge(int particleDistance, int particleY);

    @Override
    public synchronized Border disable() {
        if (task != null) task.cancel();
        task = null;
        return this;
    }

    @Override
    public synchronized Border enable() {
        // Only one timer at a time: enable while already running does nothing. The first tick runs
        // one tick after scheduling.
        if (task == null) task = Bukkit.getScheduler().runTaskTimer(megalodon.plugin(), this::tick, 1, 1);
        return this;
    }

    @Override
    public synchronized boolean isDisabled() {
        return task == null;
    }

    private void tick() {
        ticks++;
        // A 5 s wait is 100 ticks, so shrinking starts on tick 101; it stops once the size is down
        // to the minimum.
        if (ticks > waitingDuration / TICK_MILLIS && size > minClosedSize) shrink(1, middlePoint.getBlockY());
        // Every 20 ticks, once a second at full speed, so outsideDamage is damage per second.
        if (ticks % 20 == 0 && outsideDamage > 0) {
            world.getPlayers().stream().filter(player -> !isInside(player.getLocation()))
                    .forEach(player -> player.damage(outsideDamage));
        }
    }

    /**
     * One step of the closing: each step takes an even share of what is left to close within the
     * closing duration.
     */
    @Override
    public synchronized void shrink(final int particleDistance, final int particleY) {
        // Steps left are closing ticks minus steps taken, at least 1. With 1000 ms (20 steps),
        // size 100 and minimum 10, the first step gives 10 + 90·19/20 = 95.5; the twentieth has
        // one step left and lands exactly on 10. Math.min keeps a size already below the minimum
        // from rising.
        long left = Math.max(1, closingDuration / TICK_MILLIS - shrinks++);
        setSize(Math.min(size, minClosedSize + (size - minClosedSize) * (left - 1) / left));
        Particle.DustOptions dust = new Particle.DustOptions(particleColor, 1);
        edge(Math.max(1, particleDistance), particleY).forEach(point -> world.spawnParticle(Particle.DUST, point, 1, dust));
    }

    @Override
    public Location getMiddlePoint() {
        return middlePoint.clone();
    }

    @Override
    public Border setMiddlePoint(@NonNull Location location) {
        middlePoint = location.clone();
        return this;
    }

    @Override
    public Border setSize(double size) {
        this.size = size;
        return this;
    }

    @Override
    public Border setParticleColor(@NonNull Color particleColor) {
        this.particleColor = particleColor;
        return this;
    }

    @Override
    public void setOutsideDamage(double damagePerSec) {
        outsideDamage = damagePerSec;
    }
}
