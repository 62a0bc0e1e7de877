package studio.o7.megalodon.border;

import org.jetbrains.annotations.ApiStatus;

/**
 * Circular variant whose extent is driven through a radius measured in blocks.
 */
@ApiStatus.Experimental
public interface CircularBorder extends Border {

    /**
     * Set a radius for the border
     *
     * @param radius the new radius
     * @return the {@link CircularBorder}
     */
    CircularBorder setRadius(double radius);

    /**
     * Get the actual radius of the border
     *
     * @return the border radius
     */
    double getRadius();

}
