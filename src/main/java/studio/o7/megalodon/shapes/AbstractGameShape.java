/*
 * Base for shapes made of blocks. A subclass supplies contains(x, y, z) and an inclusive bounding
 * box, and volume, faces and outlines come from testing every block in that box. A location is
 * inside when it is in the same world and its block coordinates pass contains. Each of these
 * collections is rebuilt on every call, at a cost proportional to the box's volume.
 */
package studio.o7.megalodon.shapes;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.Location;
import org.bukkit.World;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.localization.Translation;

/**
 * A shape on block positions: a block is inside when its corner, the block coordinates of a
 * location, is. The volume and the faces are found within the bounding box given.
 */
@NullMarked
public abstract class AbstractGameShape implements GameShape {

    private final Megalodon megalodon;
    private final String uuid;
    @Getter
    private final String label;
    protected final World world;
    /**
     * Inclusive block coordinates indexed x, y, z. They must enclose every contained block, or
     * blocks outside the box are never listed.
     */
    private final int[] min, max;

    protected AbstractGameShape(@NonNull Megalodon megalodon, @NonNull String uuid, @NonNull String label,
                                @NonNull World world, int[] min, int[] max) {
        this.megalodon = megalodon;
        this.uuid = uuid;
        this.label = label;
        this.world = world;
        this.min = min;
        this.max = max;
    }

    /**
     * Takes block coordinates and answers true for the blocks in the shape.
     */
    protected abstract boolean contains(int x, int y, int z);

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public Optional<Translation> getName() {
        // A name is returned only when the label exists as a translation key. The cast selects the
        // Locale overload of existsKey.
        return megalodon.translations().existsKey(label, (Locale) null)
                ? Optional.of(Translation.of(megalodon, label)) : Optional.empty();
    }

    @Override
    public boolean isInside(Location location) {
        // The world is compared first, so a location in another world at the same coordinates is
        // outside.
        return world.equals(location.getWorld()) && contains(location);
    }

    @Override
    public Collection<Location> getVolume() {
        return blocks(this::contains);
    }

    @Override
    public Collection<Location> getFaces() {
        // A face block is an inside block with at least one of its six neighbours outside: open
        // covers four of them and the two checks here cover up and down. For example, in a solid
        // 3x3x3 box all 26 blocks except the centre are faces.
        return blocks(block -> contains(block) && (open(block) || !contains(block.clone().add(0, 1, 0))
                || !contains(block.clone().add(0, -1, 0))));
    }

    protected boolean contains(Location block) {
        // Block coordinates are floored, so x = -0.5 falls in block -1.
        return contains(block.getBlockX(), block.getBlockY(), block.getBlockZ());
    }

    /**
     * Whether a block beside it on X or Z is outside.
     */
    protected boolean open(Location block) {
        // Each neighbour is taken from a clone because Location.add changes the location it is
        // called on.
        return !contains(block.clone().add(1, 0, 0)) || !contains(block.clone().add(-1, 0, 0))
                || !contains(block.clone().add(0, 0, 1)) || !contains(block.clone().add(0, 0, -1));
    }

    /**
     * The blocks inside at that height with a block beside them outside: the layer's outline.
     */
    protected Collection<Location> outline(int y) {
        return blocks(block -> block.getBlockY() == y && contains(block) && open(block));
    }

    protected Collection<Location> blocks(Predicate<Location> filter) {
        List<Location> blocks = new ObjectArrayList<>();
        // All three bounds are inclusive. X is the outer loop and Z the inner one, which fixes the
        // order of the results.
        for (int x = min[0]; x <= max[0]; x++) {
            for (int y = min[1]; y <= max[1]; y++) {
                for (int z = min[2]; z <= max[2]; z++) {
                    Location block = new Location(world, x, y, z);
                    if (filter.test(block)) blocks.add(block);
                }
            }
        }
        return blocks;
    }
}
