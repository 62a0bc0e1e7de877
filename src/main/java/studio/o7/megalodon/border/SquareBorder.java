package studio.o7.megalodon.border;

import org.jetbrains.annotations.ApiStatus;

/**
 * Square variant whose extent is set by the length of a side in blocks.
 */
@ApiStatus.Experimental
public interface SquareBorder extends Border {

    /**
     * Set the size of the square's side
     *
     * @param sizeBySide the new size of the side
     * @return the {@link SquareBorder}
     */
    SquareBorder setSizeBySide(double sizeBySide);

}
