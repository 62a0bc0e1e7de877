/*
 * Implements a boss bar whose state (title renderer, colour, style, progress and visibility) is
 * held once and mirrored into a separate Adventure BossBar per viewer. The progress, colour, style
 * and visibility setters write the field and every viewer's bar under the viewers map's lock, so a
 * viewer added concurrently starts from consistent values. Adding and removing viewers is queued
 * on the work pool in call order, and update re-renders titles there. Bars come from the
 * constructor with a title function or from load, which reads configuration.
 */
package studio.o7.megalodon.bossbar;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;

import lombok.Getter;
import lombok.NonNull;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.config.Configuration;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.plugin.Unsafe;

/**
 * Each viewer sees an Adventure bar of its own, the title rendered in the viewer's locale with the
 * bar's tag resolver for that viewer. Colour and style are named in lower case, e.g. red and
 * segmented_6.
 */
@NullMarked
public final class SimpleGameBossBar implements GameBossBar {

    private final Key key;
    /**
     * Each viewer's own Adventure bar; its monitor also guards compound changes of the fields
     * below.
     */
    private final Map<GamePlayer, BossBar> viewers = Object2ObjectMaps.synchronize(new Object2ObjectLinkedOpenHashMap<>());
    /**
     * Renders the title for a locale and a tag resolver; it is called anew for each viewer, so a
     * title change needs update to reach bars already shown.
     */
    private volatile BiFunction<@Nullable Locale, TagResolver, Component> title;
    private volatile Function<GamePlayer, TagResolver> tagResolver = player -> TagResolver.empty();
    @Getter
    private volatile BarColor color;
    @Getter
    private volatile BarStyle barStyle;
    @Getter
    private volatile double progress;
    @Getter
    private volatile boolean visible = true;
    /**
     * Tail of the viewer-change queue; read and replaced only under the viewers lock.
     */
    private CompletableFuture<Void> changes = CompletableFuture.completedFuture(null);

    public SimpleGameBossBar(@NonNull Key key, @NonNull BiFunction<@Nullable Locale, TagResolver, Component> title,
                             @NonNull String color, @NonNull String style, double progress) {
        this.key = key;
        this.title = title;
        // Names are upper-cased to enum constants, so segmented_6 becomes SEGMENTED_6; an unknown
        // name throws IllegalArgumentException from valueOf, and a progress outside 0..1 throws
        // from setProgress.
        this.color = BarColor.valueOf(color.toUpperCase(Locale.ROOT));
        this.barStyle = BarStyle.valueOf(style.toUpperCase(Locale.ROOT));
        this.setProgress(progress);
    }

    /**
     * Reads the configuration bossbars/&lt;value&gt; of the instance: title (a translation key of
     * the instance), color, style and progress (1 when absent).
     */
    public static GameStaticBossBar load(Megalodon megalodon, String value) {
        // Throws IllegalArgumentException when the configuration is absent or lacks title, color
        // or style; the title string is resolved as a translation key of the same instance.
        final Configuration config = megalodon.config("bossbars/" + value)
                .orElseThrow(() -> new IllegalArgumentException("No configuration bossbars/" + value + " in " + megalodon.namespace()));
        final Supplier<IllegalArgumentException> incomplete = () -> new IllegalArgumentException(config.asString() + " needs title, color and style");
        return new SimpleGameBossBar(megalodon.withValue(value), Translation.of(megalodon, config.stringOrThrow("title", incomplete))::component,
                config.stringOrThrow("color", incomplete), config.stringOrThrow("style", incomplete), config.f64OrElse("progress", 1));
    }

    @Override
    public Key key() {
        return this.key;
    }

    @Override
    public void setTagResolver(@NonNull Function<GamePlayer, TagResolver> tagResolver) {
        this.tagResolver = tagResolver;
    }

    @Override
    public TagResolver getTagResolver(GamePlayer gamePlayer) {
        return this.tagResolver.apply(gamePlayer);
    }

    @Override
    public Component getTitle(GamePlayer gamePlayer) {
        return this.title.apply(gamePlayer.locale(), this.getTagResolver(gamePlayer));
    }

    @Override
    public CompletableFuture<Void> setTitle(@NonNull Key title) {
        this.title = Translation.of(title)::component;
        return this.update();
    }

    @Override
    public CompletableFuture<Void> update() {
        // Works from a copy of the viewers; one removed before its turn has no bar left and is
        // skipped.
        return CompletableFuture.runAsync(() -> {
            for (GamePlayer viewer : this.getViewers()) {
                final Component name = this.getTitle(viewer);
                final BossBar bar = this.viewers.get(viewer);
                if (bar != null) bar.name(name);
            }
        }, Unsafe.instance().workPool());
    }

    @Override
    public void setProgress(double progress) {
        // Checked before the lock, so an invalid value changes nothing; both 0 and 1 are allowed.
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress " + progress + " is not between 0 and 1");
        synchronized (this.viewers) {
            this.progress = progress;
            this.viewers.values().forEach(bar -> bar.progress((float) progress));
        }
    }

    @Override
    public void setBarColor(@NonNull BarColor color) {
        synchronized (this.viewers) {
            this.color = color;
            // Colours map by enum name, e.g. RED to RED.
            this.viewers.values().forEach(bar -> bar.color(BossBar.Color.valueOf(color.name())));
        }
    }

    @Override
    public void setBarStyle(@NonNull BarStyle barStyle) {
        synchronized (this.viewers) {
            this.barStyle = barStyle;
            // Styles map by ordinal, so SOLID gives PROGRESS and SEGMENTED_6 gives NOTCHED_6; this
            // holds while the two enums list their constants in matching order.
            this.viewers.values().forEach(bar -> bar.overlay(BossBar.Overlay.values()[barStyle.ordinal()]));
        }
    }

    @Override
    public CompletableFuture<Void> addViewer(@NonNull GamePlayer gamePlayer) {
        return this.change(() -> {
            // The title is rendered before taking the lock, so rendering does not hold up the
            // setters; adding a viewer already present is then a no-op.
            final Component name = this.getTitle(gamePlayer);
            synchronized (this.viewers) {
                if (this.viewers.containsKey(gamePlayer)) return;
                final BossBar bar = BossBar.bossBar(name, (float) this.progress, BossBar.Color.valueOf(this.color.name()),
                        BossBar.Overlay.values()[this.barStyle.ordinal()]);
                this.viewers.put(gamePlayer, bar);
                // While the bar is hidden, the new viewer gets its bar but is shown it only on
                // setVisible(true).
                if (this.visible) show(gamePlayer, bar, true);
            }
        });
    }

    @Override
    public CompletableFuture<Void> removeViewer(@NonNull GamePlayer gamePlayer) {
        return this.change(() -> {
            final BossBar bar = this.viewers.remove(gamePlayer);
            if (bar != null) show(gamePlayer, bar, false);
        });
    }

    @Override
    public boolean isViewer(GamePlayer gamePlayer) {
        return this.viewers.containsKey(gamePlayer);
    }

    @Override
    public Collection<GamePlayer> getViewers() {
        synchronized (this.viewers) {
            // A copy, so callers can iterate while other threads change the viewers.
            return List.copyOf(this.viewers.keySet());
        }
    }

    @Override
    public void setVisible(boolean visible) {
        synchronized (this.viewers) {
            // Unchanged visibility sends nothing to anyone.
            if (this.visible == visible) return;
            this.visible = visible;
            this.viewers.forEach((viewer, bar) -> show(viewer, bar, visible));
        }
    }

    /**
     * Viewer changes run one after another in the order they were asked for, each after the
     * previous one, failed or not.
     */
    private CompletableFuture<Void> change(Runnable change) {
        synchronized (this.viewers) {
            // exceptionally turns a failed step into success; without it every later thenRunAsync
            // would be skipped. Swapping the tail under the lock fixes the order to that of the
            // calls.
            return this.changes = this.changes.exceptionally(e -> null).thenRunAsync(change, Unsafe.instance().workPool());
        }
    }

    /**
     * A viewer that went offline keeps its place but is sent nothing.
     */
    private static void show(GamePlayer viewer, BossBar bar, boolean shown) {
        if (!viewer.isOnline()) return;
        if (shown) viewer.bukkitPlayer().showBossBar(bar);
        else viewer.bukkitPlayer().hideBossBar(bar);
    }
}
