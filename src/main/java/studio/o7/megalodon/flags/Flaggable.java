package studio.o7.megalodon.flags;

import java.util.Set;

/**
 * Interface for objects that can carry flags for state management.
 * <p>
 * Flags can be used to represent states like PLAYING, SPECTATING, etc.
 * </p>
 *
 * @see Flag
 * @see Flags
 */
public interface Flaggable {

    /**
     * Checks if this object has any of the specified flags.
     *
     * @param flags The flags to check for.
     * @return True if this object has at least one of the specified flags, false otherwise.
     */
    boolean hasAnyFlag(Flag... flags);

    /**
     * Checks if this object has all of the specified flags.
     *
     * @param flags The flags to check for.
     * @return True if this object has all of the specified flags, false otherwise.
     */
    boolean hasAllFlags(Flag... flags);

    /**
     * Adds the specified flags to this object.
     *
     * @param flags The flags to add.
     */
    void addFlags(Flag... flags);

    /**
     * Removes the specified flags from this object.
     *
     * @param flags The flags to remove.
     */
    void removeFlags(Flag... flags);

    /**
     * Gets all flags currently set on this object.
     *
     * @return A set of all flags on this object.
     */
    Set<Flag> getFlags();
}
