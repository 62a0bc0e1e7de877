/*
 * Runtime-retained type annotation naming a registry's namespace, read by GameRegistry.namespace.
 */
package studio.o7.megalodon.registry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.intellij.lang.annotations.Pattern;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Namespace {

    /**
     * Allows one or more lowercase letters, digits, underscores, hyphens or dots: "game.teams"
     * fits, "Teams" does not.
     */
    @Pattern("[a-z0-9_\\-.]+") String namespace();
}
