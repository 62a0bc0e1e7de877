/*
 * A Configuration with no entries: both lookups return empty, so every accessor yields its
 * fallback, zero, empty container or supplied exception, under the fixed key megalodon:empty.
 */
package studio.o7.megalodon.config;

import java.util.Optional;

import net.kyori.adventure.key.Key;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class EmptyConfiguration implements Configuration {
    private static final Key KEY = Key.key("megalodon", "empty");

    @Override
    public <T> Optional<T> object(String key, Class<T> type) {
        return Optional.empty();
    }

    @Override
    public Optional<Object> object(String key) {
        return Optional.empty();
    }

    @Override
    public Key key() {
        return KEY;
    }
}
