/*
 * A box shape whose bounding box is the two corners sorted per axis. contains tests each axis
 * between the corners in either order.
 */
package studio.o7.megalodon.shapes;

import java.util.Collection;

import lombok.Getter;

import org.bukkit.Location;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;

/**
 * The box of blocks between two corner blocks, both included.
 */
@NullMarked
@Getter
public class SimpleRectangleShape extends AbstractGameShape implements RectangleShape {

    /**
     * Stored as clones, so later changes to the caller's locations do not move the shape.
     */
    private final Location point1, point2;

    public SimpleRectangleShape(Megalodon megalodon, String uuid, String name, Location location1, Location location2) {
        // The corners are sorted per axis so they may be given in any order; for example, x values
        // 5 and 2 give the range 2..5.
        super(megalodon, uuid, name, location1.getWorld(),
                new int[]{Math.min(location1.getBlockX(), location2.getBlockX()), Math.min(location1.getBlockY(), location2.getBlockY()),
                        Math.min(location1.getBlockZ(), location2.getBlockZ())},
                new int[]{Math.max(location1.getBlockX(), location2.getBlockX()), Math.max(location1.getBlockY(), location2.getBlockY()),
                        Math.max(location1.getBlockZ(), location2.getBlockZ())});
        this.point1 = location1.clone();
        this.point2 = location2.clone();
    }

    @Override
    protected boolean contains(int x, int y, int z) {
        return between(x, point1.getBlockX(), point2.getBlockX()) && between(y, point1.getBlockY(), point2.getBlockY())
                && between(z, point1.getBlockZ(), point2.getBlockZ());
    }

    /**
     * The blocks lying on two faces or more.
     */
    @Override
    public Collection<Location> getEdges() {
        // bound counts the axes on which a block sits at the box's extreme. A count of 2 means an
        // edge and 3 a corner. In a 0..2 box on every axis, (0, 0, 1) counts 2 and is kept, while
        // (0, 1, 1) counts 1 and lies on a face only.
        return blocks(block -> contains(block) && (bound(block.getBlockX(), point1.getBlockX(), point2.getBlockX())
                + bound(block.getBlockY(), point1.getBlockY(), point2.getBlockY())
                + bound(block.getBlockZ(), point1.getBlockZ(), point2.getBlockZ())) >= 2);
    }

    private static boolean between(int value, int a, int b) {
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }

    private static int bound(int value, int a, int b) {
        // When both corners share a value on an axis, that axis counts only 1, so in a box one
        // block thick every block gets 1 from that axis.
        return value == a || value == b ? 1 : 0;
    }
}
