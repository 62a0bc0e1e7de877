/*
 * Bukkit event constructed as asynchronous through super(true), letting listeners contribute
 * TagResolver suppliers that whoever fired it can then read back through resolvers().
 */
package studio.o7.megalodon.adventure.events;

import it.unimi.dsi.fastutil.objects.ObjectArraySet;

import java.util.Collection;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public final class MiniMessageResolverUpdateEvent extends Event {

    private static final HandlerList HANDLER_LIST = new HandlerList();
    /**
     * An ObjectArraySet, so adding an equal supplier twice keeps a single entry.
     */
    private final Collection<Supplier<TagResolver>> resolvers = new ObjectArraySet<>();

    public MiniMessageResolverUpdateEvent() {
        super(true);
    }

    public void addResolver(@NonNull Supplier<TagResolver> resolver) {
        this.resolvers.add(resolver);
    }

    public Collection<TagResolver> resolvers() {
        // Invokes every supplier again on each call, so results reflect their current output;
        // equal resolvers collapse into one element of the returned set.
        return resolvers.stream().map(Supplier::get).collect(Collectors.toSet());
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
