/*
 * Shape defined by a center location and an integer radius.
 */
package studio.o7.megalodon.shapes;

import org.bukkit.Location;
import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Experimental
public interface SphereShape extends GameShape {

    int getRadius();

    Location getCenter();
}
