package studio.o7.megalodon.border;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;

/**
 * The span between a lowest and a highest Y; its size is that span and its middle point sits at
 * X and Z 0, halfway between them, so it closes toward the middle from below and above.
 */
@NullMarked
public class SimpleYAxisBorder extends AbstractBorder implements YAxisBorder {

    public SimpleYAxisBorder(Megalodon megalodon, World world, double startMinY, double startMaxY,
                             long waitingTime, TimeUnit waitingTU, long closingTime, TimeUnit closingTU,
                             double minClosedSize, double outsideDamage) {
        super(megalodon, world, new Location(world, 0, (startMinY + startMaxY) / 2, 0), startMaxY - startMinY,
                waitingTime, waitingTU, closingTime, closingTU, minClosedSize, outsideDamage);
    }

    @Override
    public double getMinY() {
        return middlePoint.getY() - size / 2;
    }

    @Override
    public double getMaxY() {
        return middlePoint.getY() + size / 2;
    }

    @Override
    public synchronized YAxisBorder setMaxY(double y) {
        return span(getMinY(), y);
    }

    @Override
    public synchronized YAxisBorder setMinY(double y) {
        return span(y, getMaxY());
    }

    private YAxisBorder span(double minY, double maxY) {
        Location middle = getMiddlePoint();
        middle.setY((minY + maxY) / 2);
        setMiddlePoint(middle);
        setSize(maxY - minY);
        return this;
    }

    @Override
    public boolean isInside(Location location) {
        return getWorld().equals(location.getWorld()) && location.getY() >= getMinY() && location.getY() <= getMaxY();
    }

    @Override
    public Set<Location> getNearBorderPoints(Location location) {
        return Set.of(new Location(getWorld(), location.getX(), getMinY(), location.getZ()),
                new Location(getWorld(), location.getX(), getMaxY(), location.getZ()));
    }

    /**
     * Its edges are the two planes, which have their own heights: they are drawn around each
     * player of the world, two particle distances each way.
     */
    @Override
    protected Collection<Location> edge(int particleDistance, int particleY) {
        List<Location> points = new ObjectArrayList<>();
        for (Player player : getWorld().getPlayers()) {
            Location at = player.getLocation();
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    for (double y : new double[]{getMinY(), getMaxY()}) {
                        points.add(new Location(getWorld(), at.getX() + x * particleDistance, y, at.getZ() + z * particleDistance));
                    }
                }
            }
        }
        return points;
    }
}
