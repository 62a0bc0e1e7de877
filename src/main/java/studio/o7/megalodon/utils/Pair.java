/*
 * Immutable two-value holder; construction rejects a null left, but right may be null.
 */
package studio.o7.megalodon.utils;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public final class Pair<L, R> {
    @NonNull
    private final L left;
    private final R right;
}
