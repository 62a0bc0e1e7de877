/*
 * Tests square, circular and y-axis borders on the test world. They cover inside checks, nearest
 * edge points, durations, shrinking over time with particle drawing, damage to players outside,
 * and pausing while disabled. Each test disables its borders at the end. await polls a condition
 * every 5 ms for up to 2 seconds.
 */
package studio.o7.megalodon.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import standin.StandInHost;
import standin.StandInPlayer;
import standin.StandInWorld;
import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;

class BorderTest {

    /**
     * Empty plugin, loaded under "bordergame", that owns the Megalodon instance used here.
     */
    public static class Game extends JavaPlugin {
    }

    private static final StandInHost host = TestHost.host();
    private static final Megalodon megalodon = Megalodon.get(host.load(Game.class, "bordergame"));
    private static final StandInWorld world = (StandInWorld) host.getWorld("world");

    @Test
    void eachShapeTellsInsideAndItsNearPoints() {
        // Centre (10,64,10) and size 10, waiting one hour and closing over one minute; the next
        // argument is the end size, which the closing test shows.
        SquareBorder square = megalodon.createSquareBorder(world, new Location(world, 10, 64, 10), 10,
                1, TimeUnit.HOURS, 1, TimeUnit.MINUTES, 2, 0);
        // Size 10 gives a half-width of 5, so x and z between 5 and 15 are inside; y 0 still
        // counts, so height is not checked.
        assertTrue(square.isInside(new Location(world, 14, 0, 6)));
        // x 15.5 lies beyond the edge at 15.
        assertFalse(square.isInside(new Location(world, 15.5, 64, 10)));
        // A location with no world counts as outside.
        assertFalse(square.isInside(new Location(null, 10, 64, 10)));
        // The expected points lie on the x=15 and z=5 edges and keep the queried y of 70.
        assertEquals(Set.of(new Location(world, 15, 70, 10), new Location(world, 10, 70, 5)),
                square.getNearBorderPoints(new Location(world, 13, 70, 2)));
        // One hour is 3,600,000 ms and one minute is 60,000 ms.
        assertEquals(3_600_000L, square.getWaitingDuration());
        assertEquals(60_000L, square.getClosingDuration());

        CircularBorder circle = megalodon.createCircularBorder(world, new Location(world, 0, 64, 0), 5,
                1, TimeUnit.HOURS, 1, TimeUnit.MINUTES, 2, 0);
        // (3,4) is exactly 5 from the centre and counts as inside; (4,4) is about 5.66 away and
        // counts as outside.
        assertTrue(circle.isInside(new Location(world, 3, 64, 4)));
        assertFalse(circle.isInside(new Location(world, 4, 64, 4)));
        // (6,8) is 10 from the centre in direction (0.6,0.8), so the edge point at radius 5 is
        // (3,4), with y 70 kept.
        Location near = circle.getNearBorderPoints(new Location(world, 6, 70, 8)).iterator().next();
        assertEquals(3, near.getX(), 1e-9);
        assertEquals(70, near.getY());
        assertEquals(4, near.getZ(), 1e-9);

        YAxisBorder span = megalodon.createYAxisBorder(world, 0, 100, 1, TimeUnit.HOURS, 1, TimeUnit.MINUTES, 2, 0);
        // The maximum y of 100 is inside, and 100.5 is outside.
        assertTrue(span.isInside(new Location(world, 5, 100, 5)));
        assertFalse(span.isInside(new Location(world, 5, 100.5, 5)));
        // One point at each y bound, keeping x and z.
        assertEquals(Set.of(new Location(world, 5, 0, 5), new Location(world, 5, 100, 5)),
                span.getNearBorderPoints(new Location(world, 5, 30, 5)));
        // The setters chain. Size 60 − 20 = 40, and the middle y is (20 + 60) / 2 = 40.
        span.setMinY(20).setMaxY(60);
        assertEquals(40, span.getSize());
        assertEquals(40, span.getMiddlePoint().getY());
        for (Border border : Set.of(square, circle, span)) border.disable();
    }

    @Test
    void closingBorderReachesItsMinimumAndDrawsItsEdge() {
        // Waits 100 ms, closes over 200 ms and ends at size 4.
        SquareBorder square = megalodon.createSquareBorder(world, new Location(world, 100, 70, 100), 10,
                100, TimeUnit.MILLISECONDS, 200, TimeUnit.MILLISECONDS, 4, 0);
        square.setParticleColor(Color.WHITE);
        assertEquals(10, square.getSize());
        await(() -> square.getSize() == 4);
        // At size 4 around x 100, the edge is at x 98; the test expects white dust there at the
        // centre height of 70.
        assertTrue(world.particles.stream().anyMatch(spawned -> spawned.particle() == Particle.DUST
                && spawned.location().getY() == 70 && spawned.location().getX() == 98
                && ((Particle.DustOptions) spawned.data()).getColor().equals(Color.WHITE)));
        square.disable();
    }

    @Test
    void playersOutsideTakeDamageEachSecond() {
        StandInPlayer inside = host.join("BorderInside", Locale.ENGLISH), outside = host.join("BorderOutside", Locale.ENGLISH);
        // Moved to (50,64,50), far beyond radius 5.
        outside.teleport(new Location(world, 50, 64, 50));
        CircularBorder circle = megalodon.createCircularBorder(world, new Location(world, 0, 64, 0), 5,
                1, TimeUnit.HOURS, 1, TimeUnit.MINUTES, 2, 0);
        // Health drops from 20 to 17 on the first hit; the border is disabled right after the
        // first drop, so one hit is checked.
        circle.setOutsideDamage(3);
        await(() -> outside.getHealth() < 20);
        circle.disable();
        assertEquals(17, outside.getHealth());
        assertEquals(20, inside.getHealth());
    }

    @Test
    void disabledBorderStaysStillUntilEnabled() throws InterruptedException {
        CircularBorder circle = megalodon.createCircularBorder(world, new Location(world, 0, 64, 0), 8,
                0, TimeUnit.MILLISECONDS, 100, TimeUnit.MILLISECONDS, 3, 0);
        // Disabled at once; the 150 ms sleep outlasts the whole 100 ms closing time, yet the
        // radius must stay at 8.
        circle.disable();
        Thread.sleep(150);
        assertTrue(circle.isDisabled());
        assertEquals(8, circle.getRadius());
        circle.enable();
        // After being enabled, the border resumes and reaches the end radius of 3.
        await(() -> circle.getRadius() == 3);
    }

    private static void await(BooleanSupplier condition) {
        // Two-second deadline; 5,000,000 ns is a 5 ms pause between checks.
        long end = System.currentTimeMillis() + 2000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            LockSupport.parkNanos(5_000_000);
        }
    }
}
