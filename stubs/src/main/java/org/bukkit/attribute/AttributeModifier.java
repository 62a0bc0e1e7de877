/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

/**
 * A change of an attribute by an amount.
 */
public record AttributeModifier(NamespacedKey key, double amount, Operation operation) {

    public enum Operation {
        ADD_NUMBER,
        ADD_SCALAR,
        MULTIPLY_SCALAR_1
    }

    public NamespacedKey getKey() {
        return key;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }
}
