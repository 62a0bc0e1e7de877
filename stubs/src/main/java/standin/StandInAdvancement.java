/* Stand-in host (Paper cannot be had here): does the server's part for the project's tests and start command. */
package standin;

import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;

/**
 * An advancement loaded from its JSON: its criteria, and the toast it shows once they are all
 * granted (plain-text title and description, frame "task", "goal" or "challenge").
 */
public record StandInAdvancement(NamespacedKey key, Set<String> criteria, String title, String description,
                                 String frame, boolean showToast) implements Advancement {

    static StandInAdvancement parse(NamespacedKey key, String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonObject display = root.getAsJsonObject("display");
        return new StandInAdvancement(key, Set.copyOf(root.getAsJsonObject("criteria").keySet()),
                display.get("title").getAsString(), display.get("description").getAsString(),
                display.get("frame").getAsString(), display.get("show_toast").getAsBoolean());
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
