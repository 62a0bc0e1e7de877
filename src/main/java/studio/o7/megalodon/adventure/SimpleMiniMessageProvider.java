/*
 * Provides one shared MiniMessage parser and a global tag resolver that reload rebuilds from what
 * listeners contribute.
 */
package studio.o7.megalodon.adventure;

import java.util.concurrent.CompletableFuture;

import lombok.Getter;
import lombok.experimental.Accessors;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.adventure.events.MiniMessageResolverUpdateEvent;
import studio.o7.megalodon.plugin.Unsafe;
import studio.o7.megalodon.utils.EventUtils;

/**
 * The global tag resolver is the union of the resolvers that listeners of
 * {@link MiniMessageResolverUpdateEvent} gave at the last reload.
 */
@NullMarked
@Getter
@Accessors(fluent = true)
public final class SimpleMiniMessageProvider implements MiniMessageProvider {

    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Empty until the first reload completes; volatile so renders on any thread see the newest
     * union.
     */
    private volatile TagResolver globalTagResolver = TagResolver.empty();

    @Override
    public CompletableFuture<Void> reload() {
        // Runs on the work pool; until the returned future completes, callers keep the previous
        // resolver, which is then replaced whole rather than merged.
        return CompletableFuture.runAsync(() -> {
            final MiniMessageResolverUpdateEvent event = new MiniMessageResolverUpdateEvent();
            EventUtils.callEvent(event);
            this.globalTagResolver = TagResolver.resolver(event.resolvers());
        }, Unsafe.instance().workPool());
    }
}
