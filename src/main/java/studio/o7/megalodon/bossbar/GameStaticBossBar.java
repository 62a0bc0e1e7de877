/*
 * Contract for a keyed boss bar whose title and TagResolver are obtained per GamePlayer, the
 * resolver coming from a function set through setTagResolver. It also exposes color, style,
 * progress, a visibility flag and a viewer collection; update, addViewer and removeViewer return
 * CompletableFutures rather than plain results.
 */
package studio.o7.megalodon.bossbar;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;

import studio.o7.megalodon.adventure.Keyed;
import studio.o7.megalodon.player.GamePlayer;

@NullMarked
@ApiStatus.Experimental
public interface GameStaticBossBar extends Keyed {

    void setTagResolver(Function<GamePlayer, TagResolver> tagResolver);

    TagResolver getTagResolver(GamePlayer gamePlayer);

    CompletableFuture<Void> update();

    Component getTitle(GamePlayer gamePlayer);

    BarColor getColor();

    BarStyle getBarStyle();

    double getProgress();

    void setProgress(double progress);

    CompletableFuture<Void> addViewer(GamePlayer gamePlayer);

    CompletableFuture<Void> removeViewer(GamePlayer gamePlayer);

    boolean isViewer(GamePlayer gamePlayer);

    Collection<GamePlayer> getViewers();

    boolean isVisible();

    void setVisible(boolean visible);

}
