/*
 * Tests boss bars for the "bartests" plugin's instance. They cover titles translated per viewer's
 * locale, live changes to progress, colour, title and visibility, adding and removing viewers
 * concurrently, MiniMessage titles, loading from configuration, and refused bad input. Titles are
 * read as plain text from each player's shown bars.
 */
package studio.o7.megalodon.bossbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.player.GamePlayer;

class SimpleGameBossBarTest {

    /**
     * Registers the bundle that supplies the English and German titles expected below.
     */
    public static final class BarTests extends JavaPlugin {
        @Override
        public void onEnable() {
            Megalodon.get(this).translations().registerBundle("lang/bartests");
        }
    }

    private static final Megalodon MEGALODON = Megalodon.get(TestHost.host().load(BarTests.class, "bartests"));

    /**
     * Asserts that exactly one bar is shown and returns its title as plain text.
     */
    private static String shown(StandInPlayer player) {
        assertEquals(1, player.bossBars.size());
        return text(player.bossBars.iterator().next().name());
    }

    private static String text(Component component) {
        // Plain text drops formatting, so "<b>Hi" compares as "Hi".
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Test
    void showsATranslatedChangingBarToEachViewer() {
        // English and German viewers, so one title key renders in two languages.
        StandInPlayer anna = TestHost.host().join("BarAnna", Locale.ENGLISH), ben = TestHost.host().join("BarBen", Locale.GERMAN);
        GamePlayer a = MEGALODON.getPlayer(anna), b = MEGALODON.getPlayer(ben);
        GameBossBar bar = MEGALODON.createBossBar(Key.key("bartests", "bar.round"), Key.key("bartests", "round"), Key.key("red"), Key.key("segmented_6"));
        bar.setTagResolver(player -> Placeholder.unparsed("name", player.username()));
        // Found by the value "round" of the bar's key.
        assertSame(bar, MEGALODON.getBossBar("round").get());
        bar.addViewer(a).join();
        bar.addViewer(b).join();
        assertEquals("Round for BarAnna", shown(anna));
        assertEquals("Runde für BarBen", shown(ben));
        // Kept so later changes can be checked on the same bar the player already sees.
        BossBar adventure = anna.bossBars.iterator().next();
        bar.setProgress(0.25);
        bar.setBarColor(BarColor.BLUE);
        // "segmented_6" appears as NOTCHED_6, and progress is compared as a float.
        assertEquals(List.of(0.25f, BossBar.Color.BLUE, BossBar.Overlay.NOTCHED_6),
                List.of(adventure.progress(), adventure.color(), adventure.overlay()));
        bar.setTitle(Key.key("bartests", "bar.end")).join();
        assertEquals("Das Ende", shown(ben));
        // Hiding removes the bar from every viewer; showing it again restores it.
        bar.setVisible(false);
        assertTrue(anna.bossBars.isEmpty() && ben.bossBars.isEmpty());
        bar.setVisible(true);
        for (int i = 0; i < 20; i++) {
            // Twenty runs of concurrent add and remove must each leave Anna without a bar once
            // both finish.
            CompletableFuture.allOf(bar.addViewer(a), bar.removeViewer(a)).join();
            assertTrue(anna.bossBars.isEmpty());
        }
        assertEquals("Das Ende", shown(ben));
        assertFalse(bar.isViewer(a));
        assertEquals(List.of(b), List.copyOf(bar.getViewers()));
    }

    @Test
    void miniMessageTitlesUseTheBarsResolver() {
        StandInPlayer cleo = TestHost.host().join("BarCleo", Locale.ENGLISH);
        // A MiniMessage title is parsed for each viewer with the bar's tag resolver, so <name>
        // becomes the username.
        GameBossBar bar = MEGALODON.createBossBar("<b>Hi <name>", Key.key("bartests", "greeting"), Key.key("pink"), Key.key("solid"));
        bar.setTagResolver(player -> Placeholder.unparsed("name", player.username()));
        bar.addViewer(MEGALODON.getPlayer(cleo)).join();
        assertEquals("Hi BarCleo", shown(cleo));
    }

    @Test
    void loadsABarFromTheConfiguration() {
        GamePlayer dora = MEGALODON.getPlayer(TestHost.host().join("BarDora", Locale.GERMAN));
        // The expected colour, style and progress come from this bar's section in the
        // configuration.
        GameStaticBossBar bar = MEGALODON.loadBossBar(Key.key("bartests", "bartests_lobby"));
        assertEquals(List.of(Key.key("bartests", "bartests_lobby"), BarColor.GREEN, BarStyle.SEGMENTED_10, 0.5),
                List.of(bar.key(), bar.getColor(), bar.getBarStyle(), bar.getProgress()));
        assertEquals("Warten", text(bar.getTitle(dora)));
    }

    @Test
    void unknownNamesAndBadValuesAreRefused() {
        assertTrue(MEGALODON.getBossBar("bartests_none").isEmpty());
        // An unknown name gives empty from getBossBar but throws from loadBossBar.
        assertThrows(IllegalArgumentException.class, () -> MEGALODON.loadBossBar("bartests_none"));
        assertThrows(IllegalArgumentException.class,
                () -> MEGALODON.createBossBar("x", Key.key("bartests", "bad"), Key.key("crimson"), Key.key("solid")));
        GameBossBar bar = MEGALODON.createBossBar("x", Key.key("bartests", "full"), Key.key("red"), Key.key("solid"));
        // Progress 1.5 lies outside the accepted range and is refused.
        assertThrows(IllegalArgumentException.class, () -> bar.setProgress(1.5));
    }
}
