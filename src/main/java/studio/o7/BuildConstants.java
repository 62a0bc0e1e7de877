package studio.o7;

/**
 * Build constants.
 */
public final class BuildConstants {

    /** Project name */
    public static final String PROJECT_NAME = "megalodon";

    /** Project version */
    public static final String PROJECT_VERSION = "0.0.14";

    /** Project group */
    public static final String PROJECT_GROUP = "studio.o7";

    /** Build timestamp (Unix epoch milliseconds) */
    public static final long BUILD_TIME = 1774354249355L;

    /** Build date in ISO format (UTC) */
    public static final String BUILD_DATE = "2026-03-24T12:10:49Z";

    /** Project URL */
    public static final String PROJECT_URL = "https://www.project-site.example";

    /**
     * Private so the class only serves its constants; as compile-time constants, these values are
     * inlined into callers when they compile.
     */
    private BuildConstants() {
        // Utility class - prevent instantiation
    }
}
