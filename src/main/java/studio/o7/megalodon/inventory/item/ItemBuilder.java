package studio.o7.megalodon.inventory.item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.persistence.PersistentDataType;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.item.LoreAffixType;
import studio.o7.megalodon.localization.Localed;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;

/**
 * A fluent API builder for creating complex ItemStacks with localization
 * support.
 * Provides a clean way to construct items with proper text formatting and
 * component localization.
 */
@NullMarked
public class ItemBuilder {

  /**
   * Every click handler is stored under this one key as a single string, written by build() and
   * parsed by getClickHandlers().
   */
  private static final NamespacedKey CLICK_HANDLER_KEY = new NamespacedKey("megalodon", "click_handler");

  protected Material material = Material.STONE;
  protected int amount = 1;
  protected ItemMeta meta;
  protected @Nullable Translation displayNameTranslation;
  protected final List<Translation> loreTranslations = new ArrayList<>();
  /**
   * One handler id per set of click types. Sets that overlap are kept as separate entries.
   */
  protected final Map<EnumSet<ClickType>, String> clickHandlers = new HashMap<>();

  protected @Nullable String itemId;
  protected @Nullable Consumer<ItemStack> advancedCustomization;

  /**
   * The constructor gives meta a value from a STONE stack, so meta starts non-null.
   */
  public ItemBuilder() {
    // Initialize with a temporary ItemStack to get a valid ItemMeta
    meta = new ItemStack(material).getItemMeta();
  }

  /**
   * Creates a new ItemBuilder instance with default values (STONE, amount 1).
   * Use {@link #material(Material)} to set the desired material.
   *
   * @return a new ItemBuilder instance
   */
  public static ItemBuilder of() {
    return new ItemBuilder();
  }

  /**
   * Creates a new ItemBuilder with the specified material.
   *
   * @param material the material for the item
   * @return a new ItemBuilder instance
   */
  public static ItemBuilder of(Material material) {
    return new ItemBuilder().material(material);
  }

  /**
   * Sets the material for this item builder and creates a fresh ItemMeta from
   * the new ItemStack.
   *
   * @param material the new material
   * @return this builder for chaining
   */
  public ItemBuilder material(Material material) {
    // A non-null new meta replaces the old one, which drops every earlier meta edit. Call this
    // before the other meta setters. Translations and click handlers are separate fields and
    // survive.
    this.material = material;
    // Create a temporary ItemStack with the new material to get the correct
    // ItemMeta type
    ItemMeta newMeta = new ItemStack(material).getItemMeta();
    // If the new material's stack gives no meta, the previous meta is kept.
    if (newMeta != null) {
      this.meta = newMeta;
    }
    return this;
  }

  /**
   * Sets the amount for this item.
   *
   * @param amount the stack amount
   * @return this builder for chaining
   */
  public ItemBuilder amount(int amount) {
    // Clamped to 1..99, for example 0 becomes 1 and 150 becomes 99.
    this.amount = Math.max(1, Math.min(99, amount));
    return this;
  }

  /**
   * Edits the meta of this item.
   *
   * @param metaConsumer the consumer for the item meta
   * @return this builder for chaining
   */
  public ItemBuilder editMeta(Consumer<ItemMeta> metaConsumer) {
    // The consumer receives the live meta, not a copy, so changes stick.
    metaConsumer.accept(meta);
    return this;
  }

  /**
   * Sets the display name using a translation key.
   * The name will be localized when {@link #build(Localed, TagResolver...)} is
   * called.
   *
   * @param displayName the translated display name
   * @return this builder for chaining
   */
  public ItemBuilder displayName(@Nullable Translation displayName) {
    // When set, build() uses this over any Component or String name held in the meta.
    this.displayNameTranslation = displayName;
    return this;
  }

  /**
   * Sets the display name directly on the item meta.
   *
   * @param displayName the display name component
   * @return this builder for chaining
   */
  public ItemBuilder displayName(@Nullable Component displayName) {
    return editMeta(meta -> meta.displayName(displayName));
  }

  /**
   * Sets the display name as plain text on the item meta.
   *
   * @param displayName the display name text
   * @return this builder for chaining
   */
  public ItemBuilder displayName(@Nullable String displayName) {
    return displayName(displayName != null ? Component.text(displayName) : null);
  }

  /**
   * Makes the item invisible by setting its item model to minecraft:air.
   * This makes the item visually invisible but still interactable in the
   * inventory.
   *
   * @return this builder for chaining
   */
  public ItemBuilder invisible() {
    return editMeta(itemMeta -> itemMeta.setItemModel(NamespacedKey.fromString("minecraft:air")));
  }

  /**
   * Adds lore lines using translation keys.
   * The lore will be localized when {@link #build(Localed, TagResolver...)} is
   * called.
   *
   * @param loreLines the translated lore lines
   * @return this builder for chaining
   */
  public ItemBuilder lore(Translation... loreLines) {
    // Appends to any translations already added; nothing is replaced.
    Collections.addAll(this.loreTranslations, loreLines);
    return this;
  }

  /**
   * Adds lore lines from a list of translations.
   *
   * @param loreLines the translated lore lines
   * @return this builder for chaining
   */
  public ItemBuilder lore(List<Translation> loreLines) {
    this.loreTranslations.addAll(loreLines);
    return this;
  }

  /**
   * Adds raw Component lore lines.
   *
   * @param loreLines the lore component lines
   * @return this builder for chaining
   */
  public ItemBuilder lore(Component... loreLines) {
    return editMeta(meta -> {
      // meta.lore() is null when the item has no lore.
      List<Component> currentLore = meta.lore();
      if (currentLore == null)
        currentLore = new ArrayList<>();
      Collections.addAll(currentLore, loreLines);
      meta.lore(currentLore);
    });
  }

  /**
   * Sets the lore to the provided components.
   *
   * @param lore the lore components
   * @return this builder for chaining
   */
  public ItemBuilder setLore(List<Component> lore) {
    // Replaces only the meta lore; lore translations are still appended by build().
    return editMeta(meta -> meta.lore(lore));
  }

  /**
   * Clears all lore lines.
   *
   * @return this builder for chaining
   */
  public ItemBuilder clearLore() {
    // Clears both the translated lines and the raw lore held in the meta.
    this.loreTranslations.clear();
    return editMeta(meta -> meta.lore(null));
  }

  /**
   * Sets the custom model data for this item.
   *
   * @param customModelData the custom model data value
   * @return this builder for chaining
   */
  public ItemBuilder customModelData(int customModelData) {
    return editMeta(meta -> meta.setCustomModelData(customModelData));
  }

  /**
   * Clears any custom model data.
   *
   * @return this builder for chaining
   */
  public ItemBuilder clearCustomModelData() {
    return editMeta(meta -> meta.setCustomModelData(null));
  }

  // Enchantment Operations
  /**
   * Adds an enchantment with the specified level.
   *
   * @param enchantment the enchantment to add
   * @param level       the enchantment level
   * @return this builder for chaining
   */
  public ItemBuilder enchant(Enchantment enchantment, int level) {
    // The true flag allows levels beyond the enchantment's normal maximum.
    return editMeta(meta -> meta.addEnchant(enchantment, level, true));
  }

  /**
   * Adds an enchantment at level 1.
   *
   * @param enchantment the enchantment to add
   * @return this builder for chaining
   */
  public ItemBuilder enchant(Enchantment enchantment) {
    return enchant(enchantment, 1);
  }

  /**
   * Removes a specific enchantment.
   *
   * @param enchantment the enchantment to remove
   * @return this builder for chaining
   */
  public ItemBuilder removeEnchantment(Enchantment enchantment) {
    return editMeta(meta -> meta.removeEnchant(enchantment));
  }

  /**
   * Clears all enchantments.
   *
   * @return this builder for chaining
   */
  public ItemBuilder clearEnchantments() {
    return editMeta(meta -> {
      for (Enchantment ench : meta.getEnchants().keySet()) {
        meta.removeEnchant(ench);
      }
    });
  }

  /**
   * Sets multiple enchantments at once.
   *
   * @param enchantments map of enchantments and their levels
   * @return this builder for chaining
   */
  public ItemBuilder enchantments(Map<Enchantment, Integer> enchantments) {
    return editMeta(meta -> {
      for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
        meta.addEnchant(entry.getKey(), entry.getValue(), true);
      }
    });
  }

  // Item Flags Operations
  /**
   * Adds item flags.
   *
   * @param flags the item flags to add
   * @return this builder for chaining
   */
  public ItemBuilder addItemFlags(ItemFlag... flags) {
    return editMeta(meta -> meta.addItemFlags(flags));
  }

  /**
   * Removes item flags.
   *
   * @param flags the item flags to remove
   * @return this builder for chaining
   */
  public ItemBuilder removeItemFlags(ItemFlag... flags) {
    return editMeta(meta -> meta.removeItemFlags(flags));
  }

  /**
   * Clears all item flags.
   *
   * @return this builder for chaining
   */
  public ItemBuilder clearItemFlags() {
    // The flags are copied to an array before they are removed.
    return editMeta(meta -> meta.removeItemFlags(meta.getItemFlags().toArray(new ItemFlag[0])));
  }

  /**
   * Hides all item flags.
   *
   * @return this builder for chaining
   */
  public ItemBuilder hideAllFlags() {
    return addItemFlags(ItemFlag.values());
  }

  // Unbreakable Operations
  /**
   * Sets the item as unbreakable.
   *
   * @param unbreakable whether the item is unbreakable
   * @return this builder for chaining
   */
  public ItemBuilder unbreakable(boolean unbreakable) {
    return editMeta(meta -> meta.setUnbreakable(unbreakable));
  }

  // Attribute Modifier Operations
  /**
   * Adds an attribute modifier.
   *
   * @param attribute the attribute type
   * @param modifier  the attribute modifier
   * @return this builder for chaining
   */
  public ItemBuilder addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
    return editMeta(meta -> meta.addAttributeModifier(attribute, modifier));
  }

  /**
   * Removes all modifiers of an attribute.
   *
   * @param attribute the attribute type
   * @return this builder for chaining
   */
  public ItemBuilder removeAttributeModifier(Attribute attribute) {
    return editMeta(meta -> meta.removeAttributeModifier(attribute));
  }

  /**
   * Removes a specific attribute modifier.
   *
   * @param attribute the attribute type
   * @param modifier  the attribute modifier to remove
   * @return this builder for chaining
   */
  public ItemBuilder removeAttributeModifier(Attribute attribute, AttributeModifier modifier) {
    return editMeta(meta -> meta.removeAttributeModifier(attribute, modifier));
  }

  /**
   * Clears all attribute modifiers.
   *
   * @return this builder for chaining
   */
  public ItemBuilder clearAttributeModifiers() {
    return editMeta(meta -> {
      // getAttributeModifiers() returns null when the meta has none.
      if (meta.getAttributeModifiers() != null) {
        for (Attribute attr : meta.getAttributeModifiers().keySet()) {
          meta.removeAttributeModifier(attr);
        }
      }
    });
  }

  /**
   * Registers a click handler for specific click types.
   * The handler ID will be stored in the item's persistent data container.
   *
   * @param handlerId   the handler ID
   * @param clickTypes  the click types to respond to
   * @return this builder for chaining
   */
  public ItemBuilder onClick(@Nullable String handlerId, ClickType... clickTypes) {
    // A null id is ignored, so callers can pass an optional id without checking it.
    if (handlerId == null)
      return this;

    // EnumSet.copyOf throws on an empty collection, so at least one click type is needed. Passing
    // the same set again replaces its earlier id.
    this.clickHandlers.put(EnumSet.copyOf(Arrays.asList(clickTypes)), handlerId);
    return this;
  }

  public ItemBuilder onClick(@Nullable String handlerId) {
    // The default set covers only these five types. Other click types get no handler.
    return onClick(handlerId,
        ClickType.RIGHT,
        ClickType.LEFT,
        ClickType.MIDDLE,
        ClickType.SHIFT_LEFT,
        ClickType.SHIFT_RIGHT);
  }

  /**
   * Clears all click handlers.
   *
   * @return this builder for chaining
   */
  public ItemBuilder clearClickHandlers() {
    this.clickHandlers.clear();
    return this;
  }

  // Persistent Data Operations
  /**
   * Sets persistent data on the item.
   *
   * @param key   the namespaced key
   * @param type  the data type
   * @param value the value to store
   * @return this builder for chaining
   */
  @SuppressWarnings("unchecked")
  public ItemBuilder setPersistentData(NamespacedKey key, PersistentDataType<?, ?> type, Object value) {
    // The cast drops generic checks, so the value must match the type's complex type for the
    // container to accept it.
    return editMeta(meta ->
        meta.getPersistentDataContainer().set(key, (PersistentDataType<Object, Object>) type, value));
  }

  /**
   * Removes persistent data from the item.
   *
   * @param key the namespaced key to remove
   * @return this builder for chaining
   */
  public ItemBuilder removePersistentData(NamespacedKey key) {
    return editMeta(meta -> meta.getPersistentDataContainer().remove(key));
  }

  /**
   * Sets or modifies persistent data using a consumer.
   *
   * @param pdcConsumer consumer that modifies the PDC
   * @return this builder for chaining
   */
  public ItemBuilder editPersistentData(Consumer<PersistentDataContainer> pdcConsumer) {
    return editMeta(meta -> pdcConsumer.accept(meta.getPersistentDataContainer()));
  }

  /**
   * Stored and copied, but build() does not write it to the item.
   */
  public ItemBuilder itemId(@Nullable String itemId) {
    this.itemId = itemId;
    return this;
  }

  public ItemBuilder customize(Consumer<ItemStack> customization) {
    // Only one customization is kept. Each call replaces the previous one.
    this.advancedCustomization = customization;
    return this;
  }

  /**
   * Builds the ItemStack for the specified game player.
   *
   * @param gamePlayer the game player to localize for
   * @param resolvers  additional tag resolvers for dynamic content
   * @return the constructed ItemStack
   */
  public ItemStack build(GamePlayer gamePlayer, TagResolver... resolvers) {
    return build(gamePlayer::locale, resolvers);
  }

  /**
   * Builds the ItemStack for the specified localization context.
   *
   * @param localed   the localization context
   * @param resolvers additional tag resolvers for dynamic content
   * @return the constructed ItemStack
   */
  public ItemStack build(Localed localed, TagResolver... resolvers) {
    return build(localed.locale(), resolvers);
  }

  /**
   * Builds the ItemStack for the specified locale.
   *
   * @param locale    the locale to localize for
   * @param resolvers additional tag resolvers for dynamic content
   * @return the constructed ItemStack
   */
  public ItemStack build(Locale locale, TagResolver... resolvers) {
    // Works on a meta clone, so the same builder can be built for many locales without carrying
    // one locale's text into another.
    ItemStack item = new ItemStack(material, amount);
    ItemMeta clonedMeta = meta.clone();

    // Apply display name if set
    if (displayNameTranslation != null) {
      clonedMeta.displayName(displayNameTranslation.component(locale, resolvers));
    }

    // Apply lore if any lore translations exist
    if (!loreTranslations.isEmpty()) {
      List<Component> loreComponents = new ArrayList<>();

      // Lines from the meta come first, then translated lines. One translation may add several
      // lines.
      if (clonedMeta.lore() != null) {
        loreComponents.addAll(clonedMeta.lore());
      }

      for (Translation line : this.loreTranslations) {
        loreComponents.addAll(line.components(locale, LoreAffixType.NONE, resolvers));
      }

      clonedMeta.lore(loreComponents);
    }

    // Apply click handlers if any exist
    if (!clickHandlers.isEmpty()) {
      PersistentDataContainer pdc = clonedMeta.getPersistentDataContainer();
      // Encoded as sets joined by ",", each as types joined by "|", then ":" and the id. For
      // example, {LEFT,RIGHT}->shop and {MIDDLE}->info give "LEFT|RIGHT:shop,MIDDLE:info". Set
      // order follows HashMap iteration. An id must not contain "," or the reader splits it. A ":"
      // inside an id is fine.
      StringBuilder handlers = new StringBuilder();
      for (Map.Entry<EnumSet<ClickType>, String> entry : clickHandlers.entrySet()) {
        if (!handlers.isEmpty()) {
          handlers.append(",");
        }
        String clickTypes = entry.getKey().stream()
            .map(Enum::name)
            .collect(Collectors.joining("|"));
        handlers.append(clickTypes).append(":").append(entry.getValue());
      }
      pdc.set(CLICK_HANDLER_KEY, PersistentDataType.STRING, handlers.toString());
    }

    // Meta is applied before the customization, so the consumer sees and can override the final
    // meta.
    item.setItemMeta(clonedMeta);

    // Apply advanced customization
    if (advancedCustomization != null) {
      advancedCustomization.accept(item);
    }

    return item;
  }

  /**
   * Gets the click handlers stored on an item.
   *
   * @param item the ItemStack to check
   * @return map of click types to handler IDs
   */
  public static Map<ClickType, String> getClickHandlers(ItemStack item) {
    // Always returns an EnumMap, empty when the item has no meta or no handler string. Pairs
    // without ":" and unknown type names are skipped. When two sets share a type, the one read
    // later wins.
    return Optional.of(item)
        .filter(ItemStack::hasItemMeta)
        .map(ItemStack::getItemMeta)
        .map(PersistentDataHolder::getPersistentDataContainer)
        .map(pdc -> pdc.get(CLICK_HANDLER_KEY, PersistentDataType.STRING))
        .map(handlersStr -> Arrays.stream(handlersStr.split(","))
            .map(pair -> pair.split(":", 2))
            .filter(parts -> parts.length == 2)
            .flatMap(parts -> Arrays.stream(parts[0].split("\\|"))
                .flatMap(typeStr -> parseClickType(typeStr)
                    .map(type -> Map.entry(type, parts[1]))
                    .stream()))
            .collect(Collectors.toMap(
                Map.Entry::getKey,
                Map.Entry::getValue,
                (a, b) -> b,
                () -> new EnumMap<>(ClickType.class))))
        .orElseGet(() -> new EnumMap<>(ClickType.class));
  }

  /**
   * Removes a specific click handler for the given click type.
   * If the click type is part of an EnumSet, only that type is removed.
   * If this was the last type in the set, the entire set and handler are removed.
   *
   * @param clickType the click type to remove
   * @return this builder for chaining
   */
  public ItemBuilder removeClickHandler(ClickType clickType) {
    // Builds a new map instead of editing keys in place, because changing an EnumSet that is
    // already a HashMap key would change its hash.
    Map<EnumSet<ClickType>, String> updated = clickHandlers.entrySet().stream()
        .flatMap(entry -> {
          if (!entry.getKey().contains(clickType)) {
            return Stream.of(entry);
          }

          // Copied so the original set, which may be shared with a copied builder, is not changed.
          EnumSet<ClickType> newSet = EnumSet.copyOf(entry.getKey());
          newSet.remove(clickType);

          return newSet.isEmpty()
              ? Stream.empty()
              : Stream.of(Map.entry(newSet, entry.getValue()));
        })
        // Overlapping sets can shrink to the same set; the one iterated later wins, as it does when
        // the built item's handlers are read back.
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> b));

    clickHandlers.clear();
    clickHandlers.putAll(updated);
    return this;
  }

  /**
   * Helper method to safely parse a ClickType from a string.
   */
  private static Optional<ClickType> parseClickType(String value) {
    // ClickType.valueOf throws on unknown names, so one bad entry drops only itself and not the
    // whole handler map.
    try {
      return Optional.of(ClickType.valueOf(value));
    } catch (IllegalArgumentException e) {
      return Optional.empty();
    }
  }

  /**
   * Creates a new ItemBuilder from an existing ItemStack.
   */
  public static ItemBuilder from(ItemStack itemStack) {
    // Translations, click handlers and itemId start empty. A handler string already in the stack's
    // persistent data comes along inside the meta.
    ItemBuilder builder = new ItemBuilder();
    builder.material = itemStack.getType();
    builder.amount = itemStack.getAmount();

    // A stack without meta keeps the STONE meta the constructor made.
    if (itemStack.hasItemMeta()) {
      builder.meta = itemStack.getItemMeta().clone();
    }

    return builder;
  }

  /**
   * Creates a copy of this ItemBuilder with a cloned ItemMeta.
   */
  public ItemBuilder copy() {
    // Meta is cloned and the collections are new, but Translations, EnumSet keys and the
    // customization consumer are shared.
    ItemBuilder copy = new ItemBuilder();
    copy.material = this.material;
    copy.amount = this.amount;
    copy.meta = this.meta.clone();
    copy.displayNameTranslation = this.displayNameTranslation;
    copy.loreTranslations.addAll(this.loreTranslations);
    copy.clickHandlers.putAll(this.clickHandlers);
    copy.itemId = this.itemId;
    copy.advancedCustomization = this.advancedCustomization;
    return copy;
  }

  public Material getMaterial() {
    return material;
  }

  public int getAmount() {
    return amount;
  }

  /**
   * Returns the live meta; changing it changes this builder.
   */
  public ItemMeta getMeta() {
    return meta;
  }

  public @Nullable Translation getDisplayNameTranslation() {
    return displayNameTranslation;
  }

  /**
   * Live list; changes affect later builds.
   */
  public List<Translation> getLoreTranslations() {
    return loreTranslations;
  }

  /**
   * Live map; changes affect later builds.
   */
  public Map<EnumSet<ClickType>, String> getClickHandlers() {
    return clickHandlers;
  }

  public @Nullable String getItemId() {
    return itemId;
  }

  public @Nullable Consumer<ItemStack> getAdvancedCustomization() {
    return advancedCustomization;
  }
}
