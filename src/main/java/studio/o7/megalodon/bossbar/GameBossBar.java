/*
 * Adds title, color and style setters to GameStaticBossBar; the new title is given as a Key, and
 * setting it returns a CompletableFuture.
 */
package studio.o7.megalodon.bossbar;

import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.key.Key;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;

@NullMarked
@ApiStatus.Experimental
public interface GameBossBar extends GameStaticBossBar {

    CompletableFuture<Void> setTitle(Key title);

    void setBarColor(BarColor color);

    void setBarStyle(BarStyle barStyle);
}
