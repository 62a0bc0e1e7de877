package studio.o7.megalodon.shapes;

import java.util.Collection;
import java.util.Set;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import lombok.Getter;

import org.bukkit.Location;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;

/**
 * The blocks within the radius of the origin block on X and Z, from the origin's height up,
 * height layers high.
 */
@NullMarked
@Getter
public class SimpleCylinderShape extends AbstractGameShape implements CylinderShape {

    private final int radius, height;
    private final Location origin;

    public SimpleCylinderShape(Megalodon megalodon, String uuid, String name, int radius, int height, Location origin) {
        super(megalodon, uuid, name, origin.getWorld(),
                new int[]{origin.getBlockX() - radius, origin.getBlockY(), origin.getBlockZ() - radius},
                new int[]{origin.getBlockX() + radius, origin.getBlockY() + height - 1, origin.getBlockZ() + radius});
        this.radius = radius;
        this.height = height;
        this.origin = origin.clone();
    }

    @Override
    protected boolean contains(int x, int y, int z) {
        int dx = x - origin.getBlockX(), dz = z - origin.getBlockZ();
        return y >= origin.getBlockY() && y < origin.getBlockY() + height && dx * dx + dz * dz <= radius * radius;
    }

    /**
     * Where the round side meets the bottom and the top: the outlines of those layers.
     */
    @Override
    public Collection<Location> getEdges() {
        Set<Location> edges = new ObjectLinkedOpenHashSet<>(outline(origin.getBlockY()));
        edges.addAll(outline(origin.getBlockY() + height - 1));
        return edges;
    }
}
