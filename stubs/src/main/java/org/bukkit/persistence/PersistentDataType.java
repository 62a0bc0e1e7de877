/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.persistence;

import java.util.function.Function;

/**
 * How a complex value is stored as a primitive value in a {@link PersistentDataContainer}.
 */
public interface PersistentDataType<P, C> {

    /**
     * Only five constants exist here; Bukkit's interface also defines others, such as BYTE, SHORT,
     * FLOAT and the array types.
     */
    PersistentDataType<String, String> STRING = of(String.class, String.class, Function.identity(), Function.identity());
    PersistentDataType<Integer, Integer> INTEGER = of(Integer.class, Integer.class, Function.identity(), Function.identity());
    PersistentDataType<Long, Long> LONG = of(Long.class, Long.class, Function.identity(), Function.identity());
    PersistentDataType<Double, Double> DOUBLE = of(Double.class, Double.class, Function.identity(), Function.identity());
    PersistentDataType<Byte, Boolean> BOOLEAN = of(Byte.class, Boolean.class, b -> (byte) (b ? 1 : 0), b -> b != 0);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    P toPrimitive(C complex, PersistentDataAdapterContext context);

    C fromPrimitive(P primitive, PersistentDataAdapterContext context);

    private static <P, C> PersistentDataType<P, C> of(Class<P> primitive, Class<C> complex,
                                                      Function<C, P> toPrimitive, Function<P, C> fromPrimitive) {
        return new PersistentDataType<>() {
            public Class<P> getPrimitiveType() {
                return primitive;
            }

            public Class<C> getComplexType() {
                return complex;
            }

            public P toPrimitive(C value, PersistentDataAdapterContext context) {
                return toPrimitive.apply(value);
            }

            public C fromPrimitive(P value, PersistentDataAdapterContext context) {
                return fromPrimitive.apply(value);
            }
        };
    }
}
