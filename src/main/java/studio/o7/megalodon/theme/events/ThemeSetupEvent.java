/*
 * Bukkit event carrying the Megalodon instance and a theme that listeners can replace. The theme
 * may start null, but setTheme rejects null, so once a theme is set it cannot be cleared. Both
 * handler methods return one static handler list.
 */
package studio.o7.megalodon.theme.events;

import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.theme.Theme;

@Getter
public final class ThemeSetupEvent extends Event {
    //Handler list
    private static final HandlerList HANDLER_LIST = new HandlerList();

    private final Megalodon megalodon;

    @Nullable private Theme theme;

    public ThemeSetupEvent(Megalodon megalodon, @Nullable Theme theme) {
        // Marks the event asynchronous, so Bukkit refuses to fire it from the main server thread.
        super(true);

        this.megalodon = megalodon;
        this.theme = theme;
    }

    public Optional<Theme> getTheme() {
        return Optional.ofNullable(theme);
    }

    public void setTheme(@NonNull Theme theme) {
        this.theme = theme;
    }


    //The handler list method
    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }

}
