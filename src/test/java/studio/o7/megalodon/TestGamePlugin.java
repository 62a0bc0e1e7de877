/*
 * Test plugin that registers its translation bundle on enable and then listens for its own events.
 * It records the server ready and stop events, adds a <game> MiniMessage tag and supplies a theme,
 * but only for its own instance.
 */
package studio.o7.megalodon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import studio.o7.megalodon.adventure.events.MiniMessageResolverUpdateEvent;
import studio.o7.megalodon.events.GameServerReadyEvent;
import studio.o7.megalodon.events.GameServerStopEvent;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.theme.SimpleMessageStyle;
import studio.o7.megalodon.theme.SimpleTheme;
import studio.o7.megalodon.theme.SimpleThemeColors;
import studio.o7.megalodon.theme.MessageType;
import studio.o7.megalodon.theme.events.ThemeSetupEvent;

/**
 * A game plugin as a server owner would install it (src/test/resources/plugin.yml): it uses its
 * own Megalodon instance, bundle and theme, and records the server events it sees.
 */
public final class TestGamePlugin extends JavaPlugin implements Listener {

    /**
     * Events are kept in the order received, for tests to inspect.
     */
    public final List<Event> events = new CopyOnWriteArrayList<>();

    @Override
    public void onEnable() {
        Megalodon.get(this).translations().registerBundle("lang/testgame");
        // Without this registration, none of the handlers below would be called.
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onReady(GameServerReadyEvent event) {
        events.add(event);
    }

    @EventHandler
    public void onStop(GameServerStopEvent event) {
        events.add(event);
    }

    @EventHandler
    public void onResolvers(MiniMessageResolverUpdateEvent event) {
        // <game> is replaced by the text TestGame before the surrounding message is parsed.
        event.addResolver(() -> TagResolver.resolver("game", Tag.preProcessParsed("TestGame")));
    }

    /**
     * Supplies a theme with a green primary colour for this plugin's instance only.
     */
    @EventHandler
    public void onTheme(ThemeSetupEvent event) {
        // The setup event fires for every instance; returning early leaves the other instances'
        // themes untouched.
        if (event.getMegalodon().plugin() != this) return;
        // Only primary and secondary are set, so the theme's resolver has tags for just these two.
        // Only an INFORMATION style exists, so getStyle(DEFAULT) is empty.
        SimpleThemeColors colors = SimpleThemeColors.builder().primary(NamedTextColor.GREEN).secondary(NamedTextColor.BLUE).build();
        Translation prefix = Translation.of(Key.key("testgame", "brand"));
        event.setTheme(new SimpleTheme(colors, prefix, List.of(new SimpleMessageStyle(MessageType.INFORMATION, NamedTextColor.BLUE, prefix, null))));
    }
}
