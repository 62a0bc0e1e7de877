package studio.o7.megalodon.border;

import java.util.Set;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.ApiStatus;

/**
 * Shared contract of the moving borders. Setters return the border for chaining, except
 * setOutsideDamage. The waiting and closing durations are reported in milliseconds as boxed Long
 * values, whatever TimeUnit was given at creation. A new size should stay above the minimum closed
 * size, which is also where shrinking stops.
 */
@ApiStatus.Experimental
public interface Border {

    /**
     * Disable / enable the border
     */
    Border disable();

    /**
     * Counterpart of disable(); both return the border so calls can be chained.
     */
    Border enable();

    /**
     * Reports the state set by the most recent disable() or enable().
     */
    boolean isDisabled();

    /**
     * Get the world the border can affect.
     *
     * @return the {@link World}
     */
    World getWorld();

    /**
     * Check if a location is inside the border
     *
     * @param location the {@link Location} to check for
     * @return whether the location is inside the border
     */
    boolean isInside(Location location);

    /**
     * Get the center of the border
     *
     * @return the {@link Location}
     */
    Location getMiddlePoint();

    /**
     * Set the middle point (center)
     *
     * @param location should share the same world of the border
     * @return the {@link Border}
     */
    Border setMiddlePoint(Location location);

    /**
     * Get the near border position of a specific {@link Location}
     *
     * @param location the {@link Location} to get the near border position for
     * @return the nearest point from the border, in the center of a side of the border.
     */
    Set<Location> getNearBorderPoints(Location location);

    /**
     * Get the actual size of the border
     *
     * @return the size of the border
     */
    double getSize();

    /**
     * Set the actual size of the border
     * New size should be higher than min size.
     *
     * @param size the new size
     * @return the {@link Border}
     */
    Border setSize(double size);

    /**
     * Get the actual particle color
     *
     * @return the {@link Color}
     */
    Color getParticleColor();

    /**
     * Set the actual particle color
     *
     * @param particleColor the new {@link Color}
     * @return the {@link Border}
     */
    Border setParticleColor(Color particleColor);

    /**
     * Set the damage for players outside of the border
     *
     * @param damagePerSec the new damage amount per sec
     */
    void setOutsideDamage(double damagePerSec);

    /**
     * Get the damage players take when outside the border
     *
     * @return the outside damages amount per sec
     */
    double getOutsideDamage();

    /**
     * Get the waiting duration
     *
     * @return the waiting duration in MS
     */
    Long getWaitingDuration();

    /**
     * Get the closing duration
     *
     * @return the closing duration in MS
     */
    Long getClosingDuration();

    /**
     * Get the minimum size of the border, while closing.
     * Will stop at reaching this size
     *
     * @return the size (number)
     */
    double getMinClosedSize();

    /**
     * Shrink border
     */
    void shrink(final int particleDistance, final int particleY);
}
