package studio.o7.megalodon.theme;

/**
 * The kind of a message; the theme keeps one {@link MessageStyle} per type.
 */
public enum MessageType {
    DEFAULT,
    INFORMATION
}
