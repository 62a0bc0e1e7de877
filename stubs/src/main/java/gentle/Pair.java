/* Stand-in for the small gentle utility library (not served here): only the members this project calls. */
package gentle;

/**
 * Two values held together.
 */
public record Pair<L, R>(L left, R right) {

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }
}
