package studio.o7.megalodon.team;

import org.bukkit.plugin.java.JavaPlugin;

import studio.o7.megalodon.Megalodon;

/**
 * The game plugin of the team and countdown tests, with its bundle lang/teamtests.
 */
public final class TeamTestsPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        Megalodon.get(this).translations().registerBundle("lang/teamtests");
    }
}
