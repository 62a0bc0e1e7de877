package studio.o7.megalodon.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * Helpers that link store elements by id. A single reference is a string field holding the
 * target's id, and a multi-reference is a JSON array of id strings. Readers skip array entries
 * that are not primitives. No method here calls save(), so persisting is left to the caller.
 */
public final class References {
    private References() {
        // Utility class
    }

    /**
     * Sets a field of the element to the ID of the target element.
     *
     * @param element The element to set the reference on.
     * @param field The field to store the ID in.
     * @param target The target element to set the reference to.
     * */
    public static void setReference(@NonNull StoreElement element, @NonNull String field, @NonNull StoreElement target) {
        element.set(field, target.id());
    }

    /**
     * Gets a reference from a field, returning a StoreElement if resolvable.
     *
     * @param element The element to get the reference from.
     * @param field The field to get the reference from.
     * @param targetStore The store to resolve the reference from.
     * @return An Optional containing the referenced element if resolvable, empty otherwise.
     */
    public static Optional<StoreElement> getReference(@NonNull StoreElement element, @NonNull String field, @NonNull Store targetStore) {
        String refId = element.getString(field);
        
        // An empty string counts as unset, the same as a missing field.
        if (refId == null || refId.isEmpty()) {
            return Optional.empty();
        }
        
        // An id that no longer resolves in targetStore also yields empty, so callers cannot tell a
        // dangling reference from an unset one.
        return targetStore.get(refId);
    }

    /**
     * Adds a reference to the given target element in the specified field.
     * If the field doesn't exist or isn't an array, it will be created/converted.
     *
     * @param element The element to add the reference to.
     * @param field The field to add the reference to.
     * @param target The target element to add the reference to.
     */
    public static void addReference(@NonNull StoreElement element, @NonNull String field, @NonNull StoreElement target) {
        // If the field holds a non-array value, it is replaced and that value is lost.
        JsonArray array = getOrCreateArray(element, field);
        String targetId = target.id();
        
        // Check if reference already exists to avoid duplicates
        for (JsonElement e : array) {
            // getAsString also turns numeric and boolean primitives into strings, so a stored
            // number 5 matches the id "5".
            if (e.isJsonPrimitive() && e.getAsString().equals(targetId)) {
                return; // Already exists
            }
        }
        
        array.add(new JsonPrimitive(targetId));
        element.data().add(field, array);
    }

    /**
     * Removes a reference to the given target element from the specified field.
     * If the field doesn't exist or isn't an array, the operation is a no-op.
     *
     * @param element The element to remove the reference from.
     * @param field The field to remove the reference from.
     * @param target The target element to remove the reference from.
     */
    public static void removeReference(@NonNull StoreElement element, @NonNull String field, @NonNull StoreElement target) {
        // A missing field stays absent here and is not created as an empty array.
        if (!element.has(field)) {
            return; // No references to remove
        }
        
        JsonElement existing = element.data().get(field);
        if (!existing.isJsonArray()) {
            return; // Not an array, nothing to remove
        }
        
        JsonArray array = existing.getAsJsonArray();
        String targetId = target.id();
        
        // Create a new array without the target reference
        JsonArray newArray = new JsonArray();
        // Drops every matching entry, including duplicates. Non-primitive entries and the order of
        // the rest are kept.
        for (JsonElement e : array) {
            if (!e.isJsonPrimitive() || !e.getAsString().equals(targetId)) {
                newArray.add(e);
            }
        }
        
        // Puts a new array instance in the field, so a JsonArray taken from this field earlier no
        // longer reflects the element.
        element.data().add(field, newArray);
    }

    /**
     * Gets all references from a field, returning a list of StoreElements.
     * Only successfully resolved references are included in the result.
     *
     * @param element The element to get the references from.
     * @param field The field to get the references from.
     * @param targetStore The store to resolve the references from.
     * @return A list of resolved elements (may be empty if field doesn't exist or no references resolve).
     */
    public static List<StoreElement> getReferences(@NonNull StoreElement element, @NonNull String field, @NonNull Store targetStore) {
        if (!element.has(field)) {
            return new ArrayList<>();
        }
        
        JsonElement existing = element.data().get(field);
        if (!existing.isJsonArray()) {
            return new ArrayList<>();
        }
        
        JsonArray array = existing.getAsJsonArray();
        List<StoreElement> result = new ArrayList<>();
        
        for (JsonElement e : array) {
            if (e.isJsonPrimitive()) {
                String id = e.getAsString();
                // Ids that do not resolve are dropped, so the result can be shorter than
                // countReferences.
                targetStore.get(id).ifPresent(result::add);
            }
        }
        
        return result;
    }

    /**
     * Gets all reference IDs from a field as strings, without resolving them.
     *
     * @param element The element to get the reference IDs from.
     * @param field The field to get the reference IDs from.
     * @return A list of reference IDs (may be empty if field doesn't exist or isn't an array).
     */
    public static List<String> getReferenceIds(@NonNull StoreElement element, @NonNull String field) {
        if (!element.has(field)) {
            return new ArrayList<>();
        }
        
        JsonElement existing = element.data().get(field);
        if (!existing.isJsonArray()) {
            return new ArrayList<>();
        }
        
        JsonArray array = existing.getAsJsonArray();

        // Skips non-primitive entries but keeps duplicates and ids that no longer resolve.
        return array.asList().stream()
                .filter(JsonElement::isJsonPrimitive)
                .map(JsonElement::getAsString)
                .collect(Collectors.toList());
    }

    /**
     * Clears all references from a field by setting it to an empty array.
     *
     * @param element The element to clear the references from.
     * @param field The field to clear the references from.
     */
    public static void clearReferences(@NonNull StoreElement element, @NonNull String field) {
        // The field ends as an empty array even if it was absent or held another type.
        element.data().add(field, new JsonArray());
    }

    /**
     * Counts the number of references in a field.
     *
     * @param element The element to count the references in.
     * @param field The field to count the references in.
     * @return The number of references (0 if field doesn't exist or isn't an array).
     */
    public static int countReferences(@NonNull StoreElement element, @NonNull String field) {
        if (!element.has(field)) {
            return 0;
        }
        
        JsonElement existing = element.data().get(field);
        if (!existing.isJsonArray()) {
            return 0;
        }
        
        // Counts every entry, including non-primitives and ids that do not resolve, so it can
        // exceed getReferenceIds().size().
        return existing.getAsJsonArray().size();
    }

    /**
     * Checks if a reference exists in a field.
     *
     * @param element The element to check the reference in.
     * @param field The field to check the reference in.
     * @param target The target element to check the reference in.
     * @return True if the reference exists, false otherwise.
     */
    public static boolean hasReference(@NonNull StoreElement element, @NonNull String field, @NonNull StoreElement target) {
        if (!element.has(field)) {
            return false;
        }
        
        JsonElement existing = element.data().get(field);
        if (!existing.isJsonArray()) {
            return false;
        }
        
        String targetId = target.id();
        JsonArray array = existing.getAsJsonArray();
        
        // Linear scan; the array has no index by id.
        for (JsonElement e : array) {
            if (e.isJsonPrimitive() && e.getAsString().equals(targetId)) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Helper method to get or create a JsonArray for a field.
     * If the field doesn't exist or isn't an array, it will be created/converted.
     *
     * @param element The element to get or create the array from.
     * @param field The field to get or create the array from.
     * @return The JsonArray for the field.
     */
    private static JsonArray getOrCreateArray(@NonNull StoreElement element, @NonNull String field) {
        // Returns the array instance stored in the field, so appends made by the caller show up in
        // data().
        if (!element.has(field)) {
            JsonArray array = new JsonArray();
            element.data().add(field, array);
            return array;
        }
        
        JsonElement existing = element.data().get(field);
        if (existing.isJsonArray()) {
            return existing.getAsJsonArray();
        }
        
        // Field exists but isn't an array, create a new array
        JsonArray array = new JsonArray();
        element.data().add(field, array);
        return array;
    }
}
