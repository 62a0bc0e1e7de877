/* Stand-in for the Paper/Bukkit API (Paper is not served here): only the members this project calls. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * The meta of an item: name, lore, model, enchantments, flags, attributes and persistent data.
 */
public class ItemMeta implements PersistentDataHolder, Cloneable {

    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private NamespacedKey itemModel;
    private boolean unbreakable;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Attribute, List<AttributeModifier>> attributes = new LinkedHashMap<>();
    private PersistentDataContainer container = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    /**
     * A copy of the lore lines, or null when the item has none.
     */
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    /**
     * Without custom model data, the unboxing here throws NullPointerException, while Bukkit
     * checks hasCustomModelData first and throws IllegalStateException.
     */
    public int getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    public boolean isUnbreakable() {
        return unbreakable;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    /**
     * Adds the enchantment; a level above its maximum needs {@code ignoreLevelRestriction}.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Only the maximum level is checked here; Bukkit, without ignoreLevelRestriction, also
        // refuses a level below the enchantment's start level.
        if (!ignoreLevelRestriction && level > enchantment.getMaxLevel()) return false;
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    public boolean removeEnchant(Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    /**
     * The caller can change this copy, whereas Bukkit hands out an immutable map.
     */
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    public void removeItemFlags(ItemFlag... itemFlags) {
        List.of(itemFlags).forEach(flags::remove);
    }

    public Set<ItemFlag> getItemFlags() {
        return EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags);
    }

    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return attributes.computeIfAbsent(attribute, a -> new ArrayList<>()).add(modifier);
    }

    /**
     * A copy of the modifiers by attribute, or null when there are none.
     */
    public Map<Attribute, Collection<AttributeModifier>> getAttributeModifiers() {
        // Modifiers come back as a map of collections here, where Bukkit returns a Guava Multimap,
        // which is also null when there are none.
        if (attributes.isEmpty()) return null;
        Map<Attribute, Collection<AttributeModifier>> copy = new LinkedHashMap<>();
        attributes.forEach((attribute, modifiers) -> copy.put(attribute, List.copyOf(modifiers)));
        return copy;
    }

    public boolean removeAttributeModifier(Attribute attribute) {
        return attributes.remove(attribute) != null;
    }

    public boolean removeAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        List<AttributeModifier> modifiers = attributes.get(attribute);
        if (modifiers == null || !modifiers.remove(modifier)) return false;
        if (modifiers.isEmpty()) attributes.remove(attribute);
        return true;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.noneOf(ItemFlag.class);
            copy.flags.addAll(flags);
            copy.attributes = new LinkedHashMap<>();
            attributes.forEach((attribute, modifiers) -> copy.attributes.put(attribute, new ArrayList<>(modifiers)));
            copy.container = PersistentDataContainer.copyOf(container);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && getClass() == m.getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData)
                && Objects.equals(itemModel, m.itemModel) && unbreakable == m.unbreakable
                && enchants.equals(m.enchants) && flags.equals(m.flags) && attributes.equals(m.attributes)
                && container.equals(m.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, itemModel, unbreakable, enchants, flags, container);
    }
}
