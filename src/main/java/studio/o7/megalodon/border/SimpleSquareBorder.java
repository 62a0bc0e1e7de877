/*
 * Models a square border centred on the middle point: inside means within half the side on both X
 * and Z in the same world, at any height. The near-border points lie on the faces closest to a
 * location, and the edge is drawn as four lines of particles.
 */
package studio.o7.megalodon.border;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.World;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;

/**
 * A square around the middle point on X and Z; its size is the length of a side.
 */
@NullMarked
public class SimpleSquareBorder extends AbstractBorder implements SquareBorder {

    public SimpleSquareBorder(Megalodon megalodon, World world, Location location, double startSize,
                              long waitingTime, TimeUnit waitingTU, long closingTime, TimeUnit closingTU,
                              double minClosedSize, double outsideDamage) {
        super(megalodon, world, location, startSize, waitingTime, waitingTU, closingTime, closingTU, minClosedSize, outsideDamage);
    }

    @Override
    public SquareBorder setSizeBySide(double sizeBySide) {
        setSize(sizeBySide);
        return this;
    }

    @Override
    public boolean isInside(Location location) {
        Location middle = middlePoint;
        // A side of 10 around X 0 Z 0 admits X and Z from −5 to 5 inclusive.
        return getWorld().equals(location.getWorld()) && Math.abs(location.getX() - middle.getX()) <= size / 2
                && Math.abs(location.getZ() - middle.getZ()) <= size / 2;
    }

    @Override
    public Set<Location> getNearBorderPoints(Location location) {
        Location middle = middlePoint;
        // Two points, one on the nearer X face and one on the nearer Z face, both on the axes
        // through the middle rather than at the location's own coordinates; a location exactly at
        // the middle picks the positive faces.
        double half = size / 2;
        return Set.of(
                new Location(getWorld(), middle.getX() + (location.getX() < middle.getX() ? -half : half), location.getY(), middle.getZ()),
                new Location(getWorld(), middle.getX(), location.getY(), middle.getZ() + (location.getZ() < middle.getZ() ? -half : half)));
    }

    @Override
    protected Collection<Location> edge(int particleDistance, int particleY) {
        Location middle = middlePoint;
        double half = size / 2;
        List<Location> points = new ObjectArrayList<>();
        // Each step along adds four points, one on each face; a side of 10 with distance 1 runs
        // from −5 to 5 in 11 steps, 44 points.
        for (double along = -half; along <= half; along += particleDistance) {
            for (double side : new double[]{-half, half}) {
                points.add(new Location(getWorld(), middle.getX() + along, particleY, middle.getZ() + side));
                points.add(new Location(getWorld(), middle.getX() + side, particleY, middle.getZ() + along));
            }
        }
        return points;
    }
}
