package studio.o7.megalodon.flags;

/**
 * Enum containing common flags used for object state.
 *
 * @see Flag
 * @see Flaggable
 */
public enum Flags implements Flag {
    /**
     * Indicates that a player is playing.
     */
    PLAYING,
    
    /**
     * Indicates that a player is spectating.
     */
    SPECTATING,
}
