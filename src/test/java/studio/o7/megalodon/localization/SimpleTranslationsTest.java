/*
 * Runs against the TestGame plugin on the test host and checks how Translations resolves keys.
 * Covered are locale fallback to English, missing keys echoed back, and lore lines with affixes.
 * It also covers bundle files in the plugin's data folder read on reload, global resolvers added
 * by the MiniMessage reload, and themes from setup styling the output. start() fills the fields
 * once for all tests.
 */
package studio.o7.megalodon.localization;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.item.LoreAffixType;
import studio.o7.megalodon.theme.MessageType;
import studio.o7.megalodon.theme.Theme;

class SimpleTranslationsTest {

    static Megalodon game;
    static Translations translations;

    @BeforeAll
    static void start() {
        TestHost.host();
        // host() must run first so the plugin manager already knows TestGame.
        game = Megalodon.get(Bukkit.getPluginManager().getPlugin("TestGame"));
        translations = game.translations();
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Test
    void localeFallbackResolversAndMissingKeys() {
        Translation welcome = Translation.of(Key.key("testgame", "welcome"));
        assertEquals("Willkommen, Ann!", welcome.string(Locale.GERMANY, Placeholder.unparsed("name", "Ann")));
        // French has no entry, so the English text is used.
        assertEquals("Welcome, Ann!", welcome.string(Locale.FRENCH, Placeholder.unparsed("name", "Ann")));
        // The cast picks the Locale overload of string for the null argument, which also falls
        // back to English.
        assertEquals("Welcome, Ann!", welcome.string((Locale) null, Placeholder.unparsed("name", "Ann")));
        assertEquals("English only", translations.string("only_english", Locale.GERMAN));
        // A key missing from every bundle comes back as the key itself, and existsKey counts an
        // English-only key as present for German.
        assertEquals("no_such_key", translations.string("no_such_key", Locale.ENGLISH));

        assertTrue(translations.existsKey("only_english", Locale.GERMAN));
        assertFalse(translations.existsKey("no_such_key", Locale.GERMAN));
        // Keys in the megalodon namespace resolve as well, with German text for seconds.
        assertTrue(translations.existsKey(Key.key("megalodon", "seconds"), Locale.ENGLISH));
        assertEquals("Sekunden", Translation.of(Key.key("megalodon", "seconds")).string(Locale.GERMAN));

        // components returns one component per lore line, each with a PREFIX_DASHES prefix.
        List<Component> lore = translations.components("lore", Locale.ENGLISH, LoreAffixType.PREFIX_DASHES);
        assertEquals(List.of("- first", "- second"), lore.stream().map(SimpleTranslationsTest::plain).toList());
    }

    @Test
    void editedBundleFilesAreReadOnReload() throws Exception {
        assertEquals("English only", translations.string("only_english", Locale.ENGLISH));
        File file = new File(game.plugin().getDataFolder(), "lang/testgame.properties");
        file.getParentFile().mkdirs();
        // The file overrides the bundled text, but it is not read until reloadBundles.
        Files.writeString(file.toPath(), "only_english=Edited by the owner\n");
        assertEquals("English only", translations.string("only_english", Locale.ENGLISH));
        translations.reloadBundles();
        assertEquals("Edited by the owner", translations.string("only_english", Locale.ENGLISH));
        // Deleting the file and reloading again brings back the bundled text.
        Files.delete(file.toPath());
        translations.reloadBundles();
    }

    @Test
    void globalResolversComeFromTheReloadEvent() {
        // join waits for the reload, whose event supplies the brand resolver the next line
        // expects.
        game.minimessageProvider().reload().join();
        assertEquals("TestGame", translations.string("brand", Locale.ENGLISH));
    }

    @Test
    void themeFromTheSetupEventStylesTranslations() {
        Theme theme = game.theme();
        assertEquals(NamedTextColor.GREEN, theme.getPrimaryColor());
        assertEquals(NamedTextColor.BLUE, theme.getColors().getByName("Secondary").orElseThrow());
        assertTrue(theme.getStyle(MessageType.DEFAULT).isEmpty());
        // The TestGame theme styles the first child of the welcome component green.
        assertEquals(NamedTextColor.GREEN, translations.component("welcome", Locale.ENGLISH).children().get(0).color());

        // The core megalodon instance has its own theme object, with a style for every message
        // type; INFORMATION's style has a prefix and DEFAULT's has none.
        Theme fallback = Megalodon.get("megalodon").theme();
        assertNotSame(theme, fallback);
        for (MessageType type : MessageType.values()) assertTrue(fallback.getStyle(type).isPresent());
        assertEquals(fallback.getColors().getLightBlue(), fallback.getColors().getByName("light_blue").orElseThrow());
        assertTrue(fallback.getStyle(MessageType.INFORMATION).orElseThrow().getPrefix(Locale.ENGLISH, Key.key("megalodon", "x")).isPresent());
        assertTrue(fallback.getStyle(MessageType.DEFAULT).orElseThrow().getPrefix(Locale.ENGLISH, Key.key("megalodon", "x")).isEmpty());
    }
}
