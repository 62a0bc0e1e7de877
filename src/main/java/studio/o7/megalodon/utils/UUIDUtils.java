package studio.o7.megalodon.utils;

import java.util.UUID;

import lombok.experimental.UtilityClass;

@UtilityClass
public class UUIDUtils {
    /**
     * Normalizes a tuple of two {@link UUID}s, so that the smaller one comes first.
     *
     * @param left  One {@link UUID}
     * @param right The other {@link UUID}
     * @return The normalized {@link UUID} tuple
     */
    public static gentle.Pair<UUID, UUID> normalize(UUID left, UUID right) {
        // Either argument order gives the same pair; equal UUIDs take the second branch. Ordering
        // follows UUID.compareTo, not string order.
        return (left.compareTo(right) < 0) ? gentle.Pair.of(left, right) : gentle.Pair.of(right, left);
    }
}
