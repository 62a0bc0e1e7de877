/*
 * Exercises the shape manager of a plugin loaded once onto the test host, with all tests sharing
 * one world. Rectangles, spheres and cylinders are checked for which exact points they contain and
 * for the block counts of their volume, faces and edges. The last test registers Game as a
 * listener and walks a joined player across two rectangles. Enter events that the listener cancels
 * also refuse the player's move or teleport.
 */
package studio.o7.megalodon.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import standin.StandInHost;
import standin.StandInPlayer;
import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.shapes.events.GamePlayerEnterShapeEvent;
import studio.o7.megalodon.shapes.events.GamePlayerLeaveShapeEvent;

class ShapeTest {

    public static class Game extends JavaPlugin implements Listener {

        /**
         * Each crossing in order, as "<name> enters <label>" or "<name> leaves <label>".
         */
        private final List<String> crossed = new CopyOnWriteArrayList<>();

        @EventHandler
        public void onEnter(GamePlayerEnterShapeEvent event) {
            crossed.add(event.getGamePlayer().username() + " enters " + event.getShape().getLabel());
            // Cancelling only enters into the shape labelled "locked" is what makes the player's
            // steps into it fail in the last test.
            event.setCancelled(event.getShape().getLabel().equals("locked"));
        }

        @EventHandler
        public void onLeave(GamePlayerLeaveShapeEvent event) {
            crossed.add(event.getGamePlayer().username() + " leaves " + event.getShape().getLabel());
        }
    }

    private static final StandInHost host = TestHost.host();
    private static final Game game = host.load(Game.class, "shapegame");
    private static final Megalodon megalodon = Megalodon.get(game);
    private static final World world = host.getWorld("world");
    private static final GameShapeManager shapes = megalodon.getGameShapeManager();

    @Test
    void rectangleSpansItsCornersWhicheverWayGiven() {
        // The corners come as (2,2,2) then (0,0,0), yet the box still spans 0 to 2 on each axis.
        // The far corner counts as a whole block, so x=2.9 is inside while x=3 and x=-0.1 are
        // outside.
        RectangleShape box = shapes.createRectangleShape("uuid-box", "arena", new Location(world, 2, 2, 2), new Location(world, 0, 0, 0));
        assertEquals(List.of(box), List.copyOf(shapes.getShapes("arena")));
        assertEquals("uuid-box", box.getUUID());
        assertTrue(box.getName().isEmpty());
        // Once the bundle is registered, the sphere with id "year" gets the German name "Jahr".
        // The box, with its uuid-like id, has no name.
        megalodon.translations().registerBundle("lang/megalodon");
        assertEquals("Jahr", shapes.createSphereShape("year", 1, box.getPoint1()).getName().orElseThrow().string(Locale.GERMAN));
        assertTrue(box.isInside(new Location(world, 2.9, 0, 1)));
        assertFalse(box.isInside(new Location(world, 3, 0, 1)));
        assertFalse(box.isInside(new Location(world, -0.1, 0, 1)));
        // The box is a 3x3x3 cube, so its volume is 27 blocks. Its faces are all of them but the
        // centre (1,1,1), giving 26. Its edges also drop the six face centres, such as (1,0,1),
        // giving 20.
        assertEquals(27, box.getVolume().size());
        assertEquals(26, box.getFaces().size());
        assertEquals(20, box.getEdges().size());
        assertFalse(box.getEdges().contains(new Location(world, 1, 0, 1)));
    }

    @Test
    void sphereHoldsTheBlocksWithinItsRadius() {
        // The results fit a test on block offsets from the centre block (100,10,0) with squared
        // length at most 4. (101,11,1) has offset (1,1,1), squared 3, so it is inside. (102,11,1)
        // has offset (2,1,1), squared 6, so it is outside, even though that exact point lies
        // within 2 of (100.5,10,0.5).
        SphereShape ball = shapes.createSphereShape("ball", 2, new Location(world, 100.5, 10, 0.5));
        assertTrue(ball.isInside(new Location(world, 101.9, 11, 1)));
        assertFalse(ball.isInside(new Location(world, 102, 11, 1)));
        // 33 = 1 centre + 6 blocks at distance 1 + 12 at √2 + 8 at √3 + 6 at 2. The faces leave
        // out the 7 blocks whose six neighbours are all inside (the centre and its direct
        // neighbours), giving 26. The edges are 8 blocks, all in the centre's y layer.
        assertEquals(33, ball.getVolume().size());
        assertEquals(26, ball.getFaces().size());
        assertEquals(Set.of(new Location(world, 102, 10, 0), new Location(world, 98, 10, 0), new Location(world, 100, 10, 2),
                        new Location(world, 100, 10, -2), new Location(world, 101, 10, 1), new Location(world, 101, 10, -1),
                        new Location(world, 99, 10, 1), new Location(world, 99, 10, -1)),
                Set.copyOf(ball.getEdges()));
    }

    @Test
    void cylinderStandsOnItsOrigin() {
        // Radius 2 and height 3 on the origin make layers y=10 to 12, so y=12.9 is inside while 13
        // and 9.9 are outside. Each layer is a disc of 13 blocks with dx²+dz² at most 4, giving 39
        // blocks in all. The middle layer's centre and its 4 neighbours are enclosed, giving 34
        // face blocks. The 8 outer blocks of each end disc make the 16 edges.
        CylinderShape can = shapes.createCylinderShape("can", 2, 3, new Location(world, 200, 10, 0));
        assertTrue(can.isInside(new Location(world, 201, 12.9, 1)));
        assertFalse(can.isInside(new Location(world, 201, 13, 1)));
        assertFalse(can.isInside(new Location(world, 200, 9.9, 0)));
        assertEquals(39, can.getVolume().size());
        assertEquals(34, can.getFaces().size());
        assertEquals(16, can.getEdges().size());
        assertTrue(can.getEdges().stream().allMatch(block -> block.getY() == 10 || block.getY() == 12));
    }

    @Test
    void joinedPlayersEnterAndLeaveUnlessCancelled() {
        Bukkit.getPluginManager().registerEvents(game, game);
        shapes.createRectangleShape("room", new Location(world, 0, 60, 5), new Location(world, 3, 70, 8));
        shapes.createRectangleShape("locked", new Location(world, 0, 60, 20), new Location(world, 3, 70, 23));
        StandInPlayer player = host.join("ShapeWalker", Locale.ENGLISH);
        // (1,64,6) lies in "room" (x 0 to 3, z 5 to 8), so the player enters it. (1,64,10) lies
        // between the boxes, so the player leaves "room". The step into "locked" and the teleport
        // both fire a cancelled enter and return false. That is why "enters locked" appears twice
        // and the player stays at (1,64,10).
        assertTrue(player.move(new Location(world, 1, 64, 6)));
        assertTrue(player.move(new Location(world, 1, 64, 10)));
        assertFalse(player.move(new Location(world, 1, 64, 21)));
        assertFalse(player.teleport(new Location(world, 2, 64, 22)));
        assertEquals(new Location(world, 1, 64, 10), player.getLocation());
        assertEquals(List.of("ShapeWalker enters room", "ShapeWalker leaves room", "ShapeWalker enters locked",
                "ShapeWalker enters locked"), game.crossed);
    }
}
