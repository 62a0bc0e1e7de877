/*
 * Registries are Bukkit listeners whose namespace is read at runtime from the Namespace annotation
 * on their class.
 */
package studio.o7.megalodon.registry;

import lombok.NonNull;

import org.bukkit.event.Listener;

public interface GameRegistry extends Listener {

    static String namespace(@NonNull Class<? extends GameRegistry> registryClass) {

        final Namespace namespace = registryClass.getAnnotation(Namespace.class);

        // getAnnotation sees only this class's annotation, because Namespace is not Inherited, so
        // a subclass of an annotated registry still throws here.
        if (namespace == null) {
            throw new IllegalStateException(registryClass + " missing namespace annotation");
        }

        return namespace.namespace();
    }
}
