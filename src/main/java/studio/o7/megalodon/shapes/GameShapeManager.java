/*
 * Factory for cylinder, rectangle and sphere shapes, each created with or without a caller-given
 * uuid string, plus lookup of existing shapes by label. Each create method returns the concrete
 * subtype, so callers get its specific getters.
 */
package studio.o7.megalodon.shapes;

import java.util.Collection;

import org.bukkit.Location;
import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Experimental
public interface GameShapeManager {

    CylinderShape createCylinderShape(String uuid, String name, int radius, int height, Location origin);

    /**
     * Overloads without a uuid leave choosing the id to the implementation.
     */
    CylinderShape createCylinderShape(String name, int radius, int height, Location origin);

    /**
     * A rectangle is given by two corner locations, later returned as point 1 and point 2.
     */
    RectangleShape createRectangleShape(String uuid, String name, Location location1, Location location2);

    RectangleShape createRectangleShape(String name, Location location1, Location location2);

    SphereShape createSphereShape(String uuid, String name, int radius, Location origin);

    SphereShape createSphereShape(String name, int radius, Location origin);

    Collection<GameShape> getShapes(String label);
}
