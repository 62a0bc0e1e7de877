/*
 * Shape spanned by two corner locations, exposed as point 1 and point 2.
 */
package studio.o7.megalodon.shapes;

import org.bukkit.Location;
import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Experimental
public interface RectangleShape extends GameShape {

    Location getPoint1();

    Location getPoint2();
}
