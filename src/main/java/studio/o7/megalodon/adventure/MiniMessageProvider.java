/*
 * Gives access to a MiniMessage parser and a global TagResolver, plus a reload() whose result is a
 * CompletableFuture.
 */
package studio.o7.megalodon.adventure;

import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.jspecify.annotations.NullMarked;

@NullMarked
public interface MiniMessageProvider {

    CompletableFuture<Void> reload();

    TagResolver globalTagResolver();

    MiniMessage miniMessage();

}
