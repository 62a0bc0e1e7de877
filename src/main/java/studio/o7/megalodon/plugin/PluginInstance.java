/*
 * Contract for the plugin that resolves Megalodon handles by plugin or by id, and exposes two
 * executor pools and the shared registries, message provider and theme. The registries reached
 * from it (config, server, countdown, team) are the shared access points for plugin code.
 */
package studio.o7.megalodon.plugin;

import java.util.concurrent.ExecutorService;

import lombok.NonNull;

import org.bukkit.plugin.Plugin;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.adventure.MiniMessageProvider;
import studio.o7.megalodon.config.ConfigRegistry;
import studio.o7.megalodon.countdown.GameCountdownRegistry;
import studio.o7.megalodon.server.GameServerRegistry;
import studio.o7.megalodon.team.GameTeamRegistry;
import studio.o7.megalodon.theme.Theme;

public interface PluginInstance extends Plugin {

    /**
     * Resolves the Megalodon handle for the given Bukkit plugin; Lombok rejects a null argument.
     */
    Megalodon get(@NonNull Plugin plugin);

    Megalodon get(@NonNull String id);

    ExecutorService workPool();

    ExecutorService ioPool();

    MiniMessageProvider miniMessageProvider();

    ConfigRegistry configRegistry();

    GameServerRegistry serverRegistry();

    GameCountdownRegistry countdownRegistry();

    GameTeamRegistry teamRegistry();

    Theme theme();
}
