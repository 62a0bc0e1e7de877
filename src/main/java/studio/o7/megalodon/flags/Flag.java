package studio.o7.megalodon.flags;

/**
 * Marker interface for flag constants.
 * <p>
 * This interface is implemented by enums like {@link Flags}.
 * </p>
 *
 * @see Flags
 * @see Flaggable
 */
public interface Flag {
}
