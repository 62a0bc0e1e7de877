package studio.o7.megalodon.border;

import org.jetbrains.annotations.ApiStatus;

/**
 * Border limited along the vertical axis, between a minimum and a maximum Y.
 */
@ApiStatus.Experimental
public interface YAxisBorder extends Border {


    /**
     * Get the highest Y of the border
     *
     * @return the max Y
     */
    default double getMaxY() {
        return 500.0;
    }

    /**
     * Get the lowest Y of the border
     *
     * @return the min Y
     */
    default double getMinY() {
        return -500.00;
    }

    /**
     * Set the y max
     *
     * @param y the new Y of the upper limit
     */
    YAxisBorder setMaxY(double y);

    /**
     * Set the y min
     *
     * @param y the new Y of the lower limit
     */
    YAxisBorder setMinY(double y);

    @Override
    default double getSize() {
        // Size is the vertical span; with the defaults it is 500 - (-500) = 1000.
        return getMaxY() - getMinY();
    }

}
