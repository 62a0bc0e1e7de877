/*
 * Reads the top-level members of one loaded JSON object, giving an empty Optional for a member
 * that is missing or JSON null.
 */
package studio.o7.megalodon.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.kyori.adventure.key.Key;

import studio.o7.megalodon.Megalodon;

/**
 * A JSON object read once; keys are its top-level names, values as Gson gives them (numbers as
 * Double, lists, maps), and typed objects go through the instance's Gson.
 */
@RequiredArgsConstructor
public final class SimpleConfiguration implements Configuration {

    private final Key key;
    private final Megalodon megalodon;
    private final JsonObject json;

    @Override
    public <T> Optional<T> object(@NonNull final String key, @NonNull final Class<T> type) {
        final JsonElement element = this.json.get(key);
        if (element == null || element.isJsonNull()) return Optional.empty();
        try {
            // Conversion uses the plugin's own Gson, so its adapters apply. A value that does not
            // fit the type, such as "abc" read as Integer, gives an empty result instead of an
            // exception.
            return Optional.ofNullable(this.megalodon.gson().fromJson(element, type));
        } catch (final JsonParseException | IllegalStateException | ClassCastException e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<Object> object(@NonNull final String key) {
        final JsonElement element = this.json.get(key);
        if (element == null || element.isJsonNull()) return Optional.empty();
        // A default Gson converts to Object, so 5 comes back as Double 5.0, arrays as lists and
        // objects as maps; conversion errors here are not caught.
        return Optional.ofNullable(new Gson().fromJson(element, new TypeToken<Object>() {}.getType()));
    }

    @Override
    public Key key() {
        return this.key;
    }
}
