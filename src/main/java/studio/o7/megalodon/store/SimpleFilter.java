/*
 * Builds a JMESPath expression by wrapping each condition in parentheses and joining the
 * conditions with &&, in the order they were added. Each method appends one condition and returns
 * this, so calls can be chained. Values are serialized with Gson and wrapped in backticks, the
 * JMESPath literal syntax.
 */
package studio.o7.megalodon.store;

import com.google.gson.Gson;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collection;
import java.util.List;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Gathers conditions on JMESPath field expressions of the stored document (its data lies under
 * {@code data}); values become JSON literals through the instance's Gson.
 */
@NullMarked
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public final class SimpleFilter implements Store.Filter {

    /**
     * Grows with every call and is never cleared.
     */
    private final List<String> conditions = new ObjectArrayList<>();
    private final Gson gson;

    /**
     * All conditions joined, or null for none.
     */
    @Nullable String expression() {
        // For example, equals("data.a", 1) followed by exists("data.b", true) gives "(data.a ==
        // `1`) && (data.b != `null`)".
        return conditions.isEmpty() ? null : String.join(" && ", conditions);
    }

    private Store.Filter condition(String condition) {
        // The parentheses keep each condition's own operators grouped once the conditions are
        // joined.
        conditions.add("(" + condition + ")");
        return this;
    }

    private String literal(@Nullable Object value) {
        // A backtick inside the JSON is escaped so it cannot end the literal. A null value
        // serializes as null.
        return "`" + gson.toJson(value).replace("`", "\\`") + "`";
    }

    @Override
    public Store.Filter equals(String field, @Nullable Object value) {
        return condition(field + " == " + literal(value));
    }

    @Override
    public Store.Filter notEquals(String field, @Nullable Object value) {
        return condition(field + " != " + literal(value));
    }

    @Override
    public Store.Filter greaterThan(String field, Number value) {
        return condition(field + " > " + literal(value));
    }

    @Override
    public Store.Filter greaterThanOrEquals(String field, Number value) {
        return condition(field + " >= " + literal(value));
    }

    @Override
    public Store.Filter lessThan(String field, Number value) {
        return condition(field + " < " + literal(value));
    }

    @Override
    public Store.Filter lessThanOrEquals(String field, Number value) {
        return condition(field + " <= " + literal(value));
    }

    @Override
    public Store.Filter exists(String field, boolean shouldExist) {
        // A missing field evaluates to null in JMESPath, so comparing with null tests for
        // existence; a field stored as JSON null therefore counts as missing.
        return condition(field + (shouldExist ? " != " : " == ") + literal(null));
    }

    @Override
    public Store.Filter in(String field, Collection<?> values) {
        // For example, in("data.x", List.of(1, 2)) gives "contains(`[1,2]`, data.x)".
        return condition("contains(" + literal(values) + ", " + field + ")");
    }

    @Override
    public Store.Filter notIn(String field, Collection<?> values) {
        return condition("!contains(" + literal(values) + ", " + field + ")");
    }
}
