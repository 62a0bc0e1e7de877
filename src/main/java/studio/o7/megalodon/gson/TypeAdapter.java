package studio.o7.megalodon.gson;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

/**
 * An interface that combines {@link JsonSerializer} and {@link JsonDeserializer}
 * to provide a complete solution for serializing and deserializing a specific type.
 *
 * @param <T> The type that this adapter handles.
 */
public interface TypeAdapter<T> extends JsonSerializer<T>, JsonDeserializer<T> {
}
