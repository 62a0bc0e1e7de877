/*
 * Defines a read-only view of configuration values looked up by string key. Implementers supply
 * only the two abstract object lookups. Every typed accessor is a default method built on the
 * untyped lookup, apart from the typed OrElse and OrThrow variants. Each type comes as a family: a
 * base method returning Optional, plus OrElse, OrZero/OrEmpty/OrFalse/OrTrue and OrThrow variants
 * that delegate to it. Base methods convert loosely. Strings are parsed into booleans, numbers,
 * durations, keys, colors and materials, and numbers are narrowed. Most values that cannot be
 * converted become empty instead of throwing.
 */
package studio.o7.megalodon.config;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.text.NumberFormat;
import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.NonNull;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;

import studio.o7.megalodon.adventure.Keyed;

public interface Configuration extends Keyed {

    <T> Optional<T> object(@NonNull final String key, @NonNull final Class<T> type);

    default <T> T objectOrElse(@NonNull final String key, @NonNull final Class<T> type, final T otherObject) {
        return object(key, type).orElse(otherObject);
    }

    default <T, E extends Throwable> T objectOrThrow(@NonNull final String key,
                                                     @NonNull final Class<T> type,
                                                     @NonNull final Supplier<E> throwable) throws E {
        // The supplier is invoked only when the value is absent, so the exception is built lazily.
        return object(key, type).orElseThrow(throwable);
    }

    /**
     * Untyped lookup on which every converting accessor below is built; an empty result here makes
     * each of them fall back to its default, zero, empty container or supplied exception.
     */
    Optional<Object> object(@NonNull final String key);

    default Object objectOrElse(@NonNull final String key, final Object otherObject) {
        return object(key).orElse(otherObject);
    }

    default <E extends Throwable> Object objectOrThrow(@NonNull final String key,
                                                       @NonNull final Supplier<E> throwable) throws E {
        return object(key).orElseThrow(throwable);
    }

    default Optional<String> string(@NonNull final String key) {
        // Any present value is turned into text with its own toString, so a number 5 yields "5"
        // and a list yields its printed form; key, color and material parsing all start from this
        // text.
        return object(key).map(Object::toString);
    }

    default String stringOrElse(@NonNull final String key, final String otherValue) {
        return string(key).orElse(otherValue);
    }

    default <E extends Throwable> String stringOrThrow(@NonNull final String key,
                                                       @NonNull final Supplier<E> throwable) throws E {
        return string(key).orElseThrow(throwable);
    }

    default Optional<Key> key(@NonNull final String key) {
        // Key.key parses "namespace:value" text and uses Adventure's default namespace when there
        // is no colon; malformed text makes Key.key throw, and that exception propagates instead
        // of becoming empty.
        return string(key).map(Key::key);
    }

    default Key keyOrElse(@NonNull final String key, final Key otherValue) {
        return key(key).orElse(otherValue);
    }

    default <E extends Throwable> Key keyOrThrow(@NonNull final String key,
                                                 @NonNull final Supplier<E> throwable) throws E {
        return key(key).orElseThrow(throwable);
    }

    default Optional<Boolean> bool(@NonNull final String key) {
        final Object o = object(key).orElse(null);
        if (o == null) {
            return Optional.empty();
        } else
            try {
                if (o instanceof Boolean b) {
                    return Optional.of(b);
                }
                // Boolean.parseBoolean yields true only for "true" in any letter case, so a value
                // such as "yes" or 1 gives Optional.of(false), not empty.
                return Optional.of(Boolean.parseBoolean(String.valueOf(o)));
            } catch (final Exception ignored) {
                return Optional.empty();
            }
    }

    default boolean boolOrFalse(@NonNull final String key) {
        return boolOrElse(key, false);
    }

    default boolean boolOrTrue(@NonNull final String key) {
        return boolOrElse(key, true);
    }

    default boolean boolOrElse(@NonNull final String key, final boolean otherValue) {
        return bool(key).orElse(otherValue);
    }

    default <E extends Throwable> boolean boolOrThrow(@NonNull final String key,
                                                      @NonNull final Supplier<E> throwable) throws E {
        return bool(key).orElseThrow(throwable);
    }

    default Optional<Number> number(@NonNull final String key) {
        final Object o = object(key).orElse(null);
        if (o == null) {
            return Optional.empty();
        } else
            try {
                if (o instanceof Number n) {
                    return Optional.of(n);
                }
                // Non-numeric values are parsed with the default locale's number format
                return Optional.of(NumberFormat.getInstance().parse(String.valueOf(o)));
            } catch (final Exception ignored) {
                // NumberFormat.parse fails only when no leading number can be read and stops at
                // the first unparsable character, so "12abc" yields 12, and in a US locale "1,500"
                // yields 1500 as a Long.
                return Optional.empty();
            }
    }

    /**
     * The int default is boxed to Integer, so the runtime class of the result depends on the path:
     * the stored Number, a Long or Double from parsing, or Integer from the fallback.
     */
    default Number numberOrElse(@NonNull final String key, final int otherValue) {
        return number(key).orElse(otherValue);
    }

    default Number numberOrZero(@NonNull final String key) {
        return numberOrElse(key, 0);
    }

    default <E extends Throwable> Number numberOrThrow(@NonNull final String key,
                                                       @NonNull final Supplier<E> throwable) throws E {
        return number(key).orElseThrow(throwable);
    }

    default Optional<Integer> int32(@NonNull final String key) {
        // Narrowing follows Number.intValue with no range check: a Double 3.9 becomes 3 and a Long
        // 4294967297 wraps to 1.
        return number(key).map(Number::intValue);
    }

    default int int32OrElse(@NonNull final String key, final int otherValue) {
        return int32(key).orElse(otherValue);
    }

    default int int32OrZero(@NonNull final String key) {
        return int32OrElse(key, 0);
    }

    default <E extends Throwable> int int32OrThrow(@NonNull final String key,
                                                   @NonNull final Supplier<E> throwable) throws E {
        return int32(key).orElseThrow(throwable);
    }

    default Optional<Long> int64(@NonNull final String key) {
        // Fractions are truncated toward zero, so 2.7 gives 2 and -2.7 gives -2.
        return number(key).map(Number::longValue);
    }

    default long int64OrElse(@NonNull final String key, final long otherValue) {
        return int64(key).orElse(otherValue);
    }

    default long int64OrZero(@NonNull final String key) {
        return int64OrElse(key, 0);
    }

    default <E extends Throwable> long int64OrThrow(@NonNull final String key,
                                                    @NonNull final Supplier<E> throwable) throws E {
        return int64(key).orElseThrow(throwable);
    }

    default Optional<Short> int16(@NonNull final String key) {
        // Values outside the short range wrap silently, e.g. 70000 becomes 4464 (70000 - 65536).
        return number(key).map(Number::shortValue);
    }

    default short int16OrElse(@NonNull final String key, final short otherValue) {
        return int16(key).orElse(otherValue);
    }

    default short int16OrZero(@NonNull final String key) {
        return int16OrElse(key, (short) 0);
    }

    default <E extends Throwable> short int16OrThrow(@NonNull final String key,
                                                     @NonNull final Supplier<E> throwable) throws E {
        return int16(key).orElseThrow(throwable);
    }

    default Optional<Byte> int8(@NonNull final String key) {
        // Byte narrowing keeps the low eight bits, so 300 becomes 44 and 200 becomes -56.
        return number(key).map(Number::byteValue);
    }

    default byte int8OrElse(@NonNull final String key, final byte otherValue) {
        return int8(key).orElse(otherValue);
    }

    default byte int8OrZero(@NonNull final String key) {
        return int8OrElse(key, (byte) 0);
    }

    default <E extends Throwable> byte int8OrThrow(@NonNull final String key,
                                                   @NonNull final Supplier<E> throwable) throws E {
        return int8(key).orElseThrow(throwable);
    }

    default Optional<Float> f32(@NonNull final String key) {
        // Float conversion can lose precision, for example a Long 16777217 becomes 16777216.0f.
        return number(key).map(Number::floatValue);
    }

    default float f32OrElse(@NonNull final String key, final float otherValue) {
        return f32(key).orElse(otherValue);
    }

    default float f32OrZero(@NonNull final String key) {
        return f32OrElse(key, 0);
    }

    default <E extends Throwable> float f32OrThrow(@NonNull final String key,
                                                   @NonNull final Supplier<E> throwable) throws E {
        return f32(key).orElseThrow(throwable);
    }

    default Optional<Double> f64(@NonNull final String key) {
        return number(key).map(Number::doubleValue);
    }

    default double f64OrElse(@NonNull final String key, final double otherValue) {
        return f64(key).orElse(otherValue);
    }

    default double f64OrZero(@NonNull final String key) {
        return f64OrElse(key, 0);
    }

    default <E extends Throwable> double f64OrThrow(@NonNull final String key,
                                                    @NonNull final Supplier<E> throwable) throws E {
        return f64(key).orElseThrow(throwable);
    }

    default <T> Optional<List<T>> list(@NonNull final String key) {
        final Object o = object(key).orElse(null);
        if (o == null) {
            return Optional.empty();
        } else if (o instanceof List<?>) {
            // The cast is unchecked: the list returned is the object from object(key) itself, not
            // a copy. Its elements are not tested against T, so a mismatch shows up as a
            // ClassCastException only where an element is used as T.
            return Optional.of((List<T>) o);
        } else {
            // A non-list value, even a single scalar, counts as absent instead of being wrapped in
            // a one-element list.
            return Optional.empty();
        }
    }

    default <T> List<T> listOrElse(@NonNull final String key, final List<T> otherList) {
        // Without the <T> witness, list(key) used as a call receiver would infer T as Object, and
        // orElse could not accept a List<T>.
        return this.<T>list(key).orElse(otherList);
    }

    default <T> List<T> listOrEmpty(@NonNull final String key) {
        // The argument is evaluated eagerly, so a new mutable ObjectArrayList is allocated on
        // every call, even when the key is present; callers may mutate this fallback without
        // affecting later calls.
        return listOrElse(key, new ObjectArrayList<>());
    }

    default <T, E extends Throwable> List<T> listOrThrow(@NonNull final String key,
                                                         @NonNull final Supplier<E> throwable) throws E {
        return this.<T>list(key).orElseThrow(throwable);
    }

    default <K, V> Optional<Map<K, V>> map(@NonNull final String key) {
        final Object o = object(key).orElse(null);
        // No null check is needed because instanceof is false for null; as with list, the cast is
        // unchecked and the map is returned as is.
        if (o instanceof Map<?, ?>) {
            return Optional.of((Map<K, V>) o);
        } else {
            return Optional.empty();
        }
    }

    default <K, V> Map<K, V> mapOrElse(@NonNull final String key, final Map<K, V> otherMap) {
        return this.<K, V>map(key).orElse(otherMap);
    }

    default <K, V> Map<K, V> mapOrEmpty(@NonNull final String key) {
        // The fallback Object2ObjectArrayMap is allocated on every call, even when the key is
        // present.
        return mapOrElse(key, new Object2ObjectArrayMap<>());
    }

    default <K, V, E extends Throwable> Map<K, V> mapOrThrow(@NonNull final String key,
                                                             @NonNull final Supplier<E> throwable) throws E {
        return this.<K, V>map(key).orElseThrow(throwable);
    }

    default Optional<Duration> duration(@NonNull final String key) {
        final Object o = object(key).orElse(null);
        if (o == null) {
            return Optional.empty();
        } else
            try {
                if (o instanceof Duration d) {
                    return Optional.of(d);
                }
                // Plain numbers are read as seconds, anything else as an ISO-8601 duration
                if (o instanceof Number n) {
                    // Only real Number instances count as seconds, and longValue truncates
                    // fractions, so 90 gives PT1M30S and 1.5 gives one second. A numeric string
                    // such as "90" goes to Duration.parse instead, fails, and yields empty.
                    return Optional.of(Duration.ofSeconds(n.longValue()));
                }
                // Duration.parse expects ISO-8601 text such as "PT30S" (30 seconds) or "P1DT2H";
                // other text throws DateTimeParseException, which is caught below and yields
                // empty.
                return Optional.of(Duration.parse(o.toString()));
            } catch (final DateTimeParseException | NumberFormatException ignored) {
                return Optional.empty();
            }
    }

    default Duration durationOrElse(@NonNull final String key, final Duration otherDuration) {
        return duration(key).orElse(otherDuration);
    }

    default <E extends Throwable> Duration durationOrThrow(@NonNull final String key,
                                                           @NonNull final Supplier<E> throwable) throws E {
        return duration(key).orElseThrow(throwable);
    }

    default Optional<NamedTextColor> namedTextColor(@NonNull final String key) {
        // valueOr returns null for a name not in the index, and Optional.map turns that null into
        // an empty result, so unknown color names fall back like absent ones.
        return string(key).map((str) -> NamedTextColor.NAMES.valueOr(str, null));
    }

    default NamedTextColor namedTextColorOrElse(@NonNull final String key, final NamedTextColor otherColor) {
        return namedTextColor(key).orElse(otherColor);
    }

    default <E extends Throwable> NamedTextColor namedTextColorOrThrow(@NonNull final String key,
                                                                       @NonNull final Supplier<E> throwable) throws E {
        return namedTextColor(key).orElseThrow(throwable);
    }

    default Optional<Material> material(@NonNull final String key) {
        // Material.matchMaterial returns null when no material matches, which Optional.map
        // likewise turns into empty.
        return string(key).map(Material::matchMaterial);
    }

    default Material materialOrElse(@NonNull final String key, final Material otherMaterial) {
        return material(key).orElse(otherMaterial);
    }

    default <E extends Throwable> Material materialOrThrow(@NonNull final String key,
                                                           @NonNull final Supplier<E> throwable) throws E {
        return material(key).orElseThrow(throwable);
    }
}
