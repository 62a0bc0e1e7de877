/*
 * Resolves translation keys to MiniMessage components from properties bundles registered on one
 * Megalodon instance. raw walks the candidate locales from most to least specific and, for each
 * locale, the bundles in registration order, reading each bundle file once through a cache that
 * reloadBundles empties. component and components render the value they find with the instance's
 * global and theme resolvers plus the caller's, and fall back to the key text when there is no
 * value. Lookups and cache access share the instance's monitor.
 */
package studio.o7.megalodon.localization;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.item.LoreAffixType;

/**
 * Properties bundles of one instance, values in MiniMessage. A bundle file is read from the
 * plugin's data folder first, then from its resources, with the usual locale fallback; a missing
 * translation renders as its key.
 */
@NullMarked
@RequiredArgsConstructor
@Slf4j(topic = "Translations")
public final class SimpleTranslations implements Translations {

    /**
     * Supplies the candidate list, e.g. de_DE, de and root for de_DE, and bundle names such as
     * lang/game_de; the list does not include the JVM's default locale.
     */
    private static final ResourceBundle.Control CONTROL = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    private final Megalodon megalodon;
    /**
     * Registration order decides which bundle wins within one locale.
     */
    private final List<String> bundles = new ObjectArrayList<>();
    /**
     * Loaded bundle files by name, e.g. "lang/game_de"; cleared by reloadBundles().
     */
    private final Map<String, Properties> files = new Object2ObjectOpenHashMap<>();

    @Override
    public synchronized void registerBundle(final String baseName) {
        // Duplicate names are ignored, so a bundle keeps its first position.
        if (!this.bundles.contains(baseName)) this.bundles.add(baseName);
    }

    @Override
    public synchronized void reloadBundles() {
        this.files.clear();
    }

    /**
     * The raw value of the key in the most specific bundle file that has it, or null.
     */
    private synchronized @Nullable String raw(final String key, @Nullable final Locale locale) {
        // Locale is the outer loop, so a more specific locale in a later bundle beats a less
        // specific one in an earlier bundle; a null locale checks only the base files.
        for (final Locale candidate : CONTROL.getCandidateLocales("", locale == null ? Locale.ROOT : locale)) {
            for (final String bundle : this.bundles) {
                final String value = this.file(CONTROL.toBundleName(bundle, candidate)).getProperty(key);
                if (value != null) return value;
            }
        }
        return null;
    }

    private Properties file(final String name) {
        // Missing or unreadable files are cached as empty properties, so they are not looked up
        // again until reloadBundles.
        return this.files.computeIfAbsent(name, this::read);
    }

    private Properties read(final String name) {
        final Properties properties = new Properties();
        final File onDisk = new File(this.megalodon.plugin().getDataFolder(), name + ".properties");
        // A file in the data folder overrides the bundled resource of the same name; getResource
        // may return null, which leaves the properties empty.
        try (InputStream in = onDisk.isFile() ? Files.newInputStream(onDisk.toPath()) : this.megalodon.plugin().getResource(name + ".properties")) {
            if (in != null) {
                // Read as UTF-8 instead of the ISO-8859-1 that Properties.load(InputStream)
                // assumes.
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
            }
        } catch (final IOException e) {
            // Only logged; whatever was read before the error is kept and cached.
            log.warn("Cannot read bundle {} of {}: {}", name, this.megalodon.namespace(), e.toString());
        }
        return properties;
    }

    @Override
    public Translation translation(final String key) {
        // A new handle on every call; handles of the same key are equal.
        return new SimpleTranslation(this.megalodon, key);
    }

    @Override
    public boolean existsKey(final String key, @Nullable final Locale locale) {
        return this.raw(key, locale) != null;
    }

    @Override
    public boolean existsKey(final Key key, @Nullable final Locale locale) {
        // Checks the translations of the instance that Megalodon.get returns for the key's
        // namespace, which need not be this one.
        return Megalodon.get(key.namespace()).translations().existsKey(key.value(), locale);
    }

    @Override
    public String string(final String key, @Nullable final Locale locale) {
        // Rendered without caller resolvers, so placeholder tags resolve only through the global
        // and theme resolvers.
        return PlainTextComponentSerializer.plainText().serialize(this.component(key, locale));
    }

    @Override
    public Component component(final String key, @Nullable final Locale locale, final TagResolver... tagResolvers) {
        final String raw = this.raw(key, locale);
        // A missing key shows as the key in plain text, not parsed as MiniMessage.
        return raw == null ? Component.text(key) : this.render(raw, tagResolvers);
    }

    /**
     * One component per line of the value, the affix type applied to the lines first.
     */
    @Override
    public List<Component> components(final String key, @Nullable final Locale locale, final LoreAffixType affixType,
                                      final TagResolver... tagResolvers) {
        final String raw = this.raw(key, locale);
        // The copy is resizable, unlike Arrays.asList, so the affix function may add or remove
        // lines; a value with n newline escapes gives n + 1 lines, and a missing key gives its own
        // text.
        final List<String> lines = new ArrayList<>(Arrays.asList((raw == null ? key : raw).split("\n")));
        return affixType.getFunction().apply(lines).stream().map(line -> this.render(line, tagResolvers)).toList();
    }

    private Component render(final String raw, final TagResolver... tagResolvers) {
        // The caller's resolvers come after the instance-wide ones.
        final TagResolver resolver = TagResolver.builder()
                .resolver(this.megalodon.minimessageProvider().globalTagResolver())
                .resolver(this.megalodon.theme().getResolver())
                .resolvers(tagResolvers)
                .build();
        return this.megalodon.minimessageProvider().miniMessage().deserialize(raw, resolver);
    }
}
