/*
 * Common contract for region shapes: an optional translated name, a label, a string id,
 * collections of locations for edges, faces and volume, and a containment test. Shape events carry
 * instances of it.
 */
package studio.o7.megalodon.shapes;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.Location;
import org.jetbrains.annotations.ApiStatus;

import studio.o7.megalodon.localization.Translation;

@ApiStatus.Experimental
public interface GameShape {

    Optional<Translation> getName();

    String getLabel();

    String getUUID();

    Collection<Location> getEdges();

    Collection<Location> getFaces();

    Collection<Location> getVolume();

    boolean isInside(Location location);
}
