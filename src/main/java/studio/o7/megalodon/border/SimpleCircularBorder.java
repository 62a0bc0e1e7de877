/*
 * Models a round border: inside means within the radius of the middle point on X and Z, in the
 * same world, at any height.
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
 * A circle around the middle point on X and Z; its size is the radius.
 */
@NullMarked
public class SimpleCircularBorder extends AbstractBorder implements CircularBorder {

    public SimpleCircularBorder(Megalodon megalodon, World world, Location location, double startRadius,
                                long waitingTime, TimeUnit waitingTU, long closingTime, TimeUnit closingTU,
                                double minClosedSize, double outsideDamage) {
        super(megalodon, world, location, startRadius, waitingTime, waitingTU, closingTime, closingTU, minClosedSize, outsideDamage);
    }

    @Override
    public CircularBorder setRadius(double radius) {
        setSize(radius);
        return this;
    }

    @Override
    public double getRadius() {
        return size;
    }

    @Override
    public boolean isInside(Location location) {
        // With the middle at X 0 Z 0 and radius 5, a player at X 3 Z 4 is at distance 5 and still
        // inside.
        Location middle = middlePoint;
        return getWorld().equals(location.getWorld())
                && Math.hypot(location.getX() - middle.getX(), location.getZ() - middle.getZ()) <= size;
    }

    @Override
    public Set<Location> getNearBorderPoints(Location location) {
        Location middle = middlePoint;
        // One point on the circle in the direction of the location, at its Y; a location at the
        // middle itself gives atan2(0, 0) = 0, the point on the +X side.
        return Set.of(point(Math.atan2(location.getZ() - middle.getZ(), location.getX() - middle.getX()), location.getY()));
    }

    @Override
    protected Collection<Location> edge(int particleDistance, int particleY) {
        // Enough points to space them about particleDistance apart along the circumference: radius
        // 10 with distance 1 gives ceil(62.83) = 63; a radius of 0 still gives one point.
        int count = (int) Math.max(1, Math.ceil(2 * Math.PI * size / particleDistance));
        List<Location> points = new ObjectArrayList<>(count);
        for (int i = 0; i < count; i++) points.add(point(2 * Math.PI * i / count, particleY));
        return points;
    }

    private Location point(double angle, double y) {
        Location middle = middlePoint;
        return new Location(getWorld(), middle.getX() + Math.cos(angle) * size, y, middle.getZ() + Math.sin(angle) * size);
    }
}
