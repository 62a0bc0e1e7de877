/*
 * A sphere of blocks. The bounding box is a cube of side 2r + 1 around the centre block, and
 * contains compares the squared distance with the squared radius.
 */
package studio.o7.megalodon.shapes;

import java.util.Collection;

import lombok.Getter;

import org.bukkit.Location;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;

/**
 * The blocks within the radius of the center block.
 */
@NullMarked
@Getter
public class SimpleSphereShape extends AbstractGameShape implements SphereShape {

    private final int radius;
    private final Location center;

    public SimpleSphereShape(Megalodon megalodon, String uuid, String name, int radius, Location origin) {
        super(megalodon, uuid, name, origin.getWorld(),
                new int[]{origin.getBlockX() - radius, origin.getBlockY() - radius, origin.getBlockZ() - radius},
                new int[]{origin.getBlockX() + radius, origin.getBlockY() + radius, origin.getBlockZ() + radius});
        this.radius = radius;
        // Cloned, so the caller's location can change without moving the sphere.
        this.center = origin.clone();
    }

    @Override
    protected boolean contains(int x, int y, int z) {
        int dx = x - center.getBlockX(), dy = y - center.getBlockY(), dz = z - center.getBlockZ();
        // Uses integer distances with no square root. With r = 2, (1, 1, 1) gives 3 ≤ 4 and is
        // inside, while (2, 1, 0) gives 5 > 4 and is outside.
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }

    /**
     * Its outline seen from above: the outline of the middle layer.
     */
    @Override
    public Collection<Location> getEdges() {
        // The middle layer is the widest one.
        return outline(center.getBlockY());
    }
}
