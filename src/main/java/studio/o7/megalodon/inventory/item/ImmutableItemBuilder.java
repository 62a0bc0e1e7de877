/*
 * Wraps an item builder whose setters all throw, so a template item can be handed out without
 * callers changing it. The two factories fill the inherited fields directly, one from another
 * builder and one from an ItemStack, because going through the setters would throw. The inherited
 * build methods are not overridden, so an immutable builder still produces ItemStacks. copy() is
 * the way back to an editable builder: it returns a plain ItemBuilder holding the same state.
 */
package studio.o7.megalodon.inventory.item;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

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
import org.bukkit.persistence.PersistentDataType;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.localization.Translation;

/**
 * Immutable variant of ItemBuilder that prevents modifications.
 * All modification methods throw UnsupportedOperationException.
 * Its state is copied from the source builder or ItemStack on creation.
 */
@NullMarked
public final class ImmutableItemBuilder extends ItemBuilder {

  /**
   * One message shared by every blocked setter, so each rejected call fails the same way.
   */
  private static final String IMMUTABLE_ERROR = "ImmutableItemBuilder does not support modifications";

  /**
   * Private so that instances come only from the from factories; super() leaves a stone meta in
   * place until a factory replaces it.
   */
  private ImmutableItemBuilder() {
    super();
  }

  public static ImmutableItemBuilder from(ItemBuilder source) {
    ImmutableItemBuilder immutable = new ImmutableItemBuilder();
    // When the source is itself an ImmutableItemBuilder, its own copy() override runs and returns
    // a mutable ItemBuilder. Either way, the fields below are read from that copy.
    ItemBuilder copy = source.copy();
    immutable.material = copy.material;
    immutable.amount = copy.amount;
    // The meta is cloned again even though copy() already cloned it. Later edits to the source
    // builder therefore cannot reach this instance's meta.
    immutable.meta = copy.meta.clone();
    immutable.displayNameTranslation = copy.displayNameTranslation;
    // loreTranslations and clickHandlers are final in the base class, so their contents are added
    // to the empty collections rather than the fields being reassigned.
    immutable.loreTranslations.addAll(copy.loreTranslations);
    immutable.clickHandlers.putAll(copy.clickHandlers);
    immutable.itemId = copy.itemId;
    // The customization consumer is shared by reference and is only invoked when build() runs.
    immutable.advancedCustomization = copy.advancedCustomization;
    return immutable;
  }

  public static ImmutableItemBuilder from(ItemStack itemStack) {
    ImmutableItemBuilder immutable = new ImmutableItemBuilder();
    immutable.material = itemStack.getType();
    immutable.amount = itemStack.getAmount();
    // Without item meta, the stone meta made by the constructor is kept. Display name, lore
    // translations, click handlers and item id stay unset in either case.
    if (itemStack.hasItemMeta()) {
      // Click handlers already stored in this meta's persistent data come along with the clone.
      // build() only rewrites that key when clickHandlers is non-empty, so the stored value
      // survives into the built item.
      immutable.meta = itemStack.getItemMeta().clone();
    }
    return immutable;
  }

  /**
   * This override and every one after it up to copy() throw before touching any field, so a
   * rejected call leaves the builder unchanged.
   */
  @Override
  public ItemBuilder material(Material material) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder amount(int amount) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder editMeta(Consumer<ItemMeta> metaConsumer) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder displayName(@Nullable Translation displayName) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder displayName(@Nullable Component displayName) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder displayName(@Nullable String displayName) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder invisible() {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder lore(Translation... loreLines) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder lore(List<Translation> loreLines) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder lore(Component... loreLines) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder setLore(List<Component> lore) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder clearLore() {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder customModelData(int customModelData) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder clearCustomModelData() {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder enchant(Enchantment enchantment, int level) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder enchant(Enchantment enchantment) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder removeEnchantment(Enchantment enchantment) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder clearEnchantments() {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder enchantments(Map<Enchantment, Integer> enchantments) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder addItemFlags(ItemFlag... flags) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder removeItemFlags(ItemFlag... flags) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder clearItemFlags() {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder hideAllFlags() {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder unbreakable(boolean unbreakable) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder removeAttributeModifier(Attribute attribute) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder removeAttributeModifier(Attribute attribute, AttributeModifier modifier) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder clearAttributeModifiers() {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder onClick(@Nullable String handlerId, ClickType... clickTypes) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder onClick(@Nullable String handlerId) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder clearClickHandlers() {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder setPersistentData(NamespacedKey key, PersistentDataType<?, ?> type, Object value) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder removePersistentData(NamespacedKey key) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder editPersistentData(Consumer<PersistentDataContainer> pdcConsumer) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder itemId(@Nullable String itemId) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  /**
   * Blocked as well, because the consumer would otherwise be kept and run against every stack that
   * build() makes.
   */
  @Override
  public ItemBuilder customize(Consumer<ItemStack> customization) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  /**
   * Blocked here even though the base version works on a rebuilt map, since it would still replace
   * the contents of clickHandlers.
   */
  @Override
  public ItemBuilder removeClickHandler(ClickType clickType) {
    throw new UnsupportedOperationException(IMMUTABLE_ERROR);
  }

  @Override
  public ItemBuilder copy() {
    // A plain ItemBuilder is created here, not an ImmutableItemBuilder, so the result accepts the
    // setters that this class rejects.
    ItemBuilder copy = new ItemBuilder();
    // material() replaces the meta with a fresh one for that material, so the whole meta is cloned
    // back below.
    copy.material(material);
    // amount() clamps its argument into 1..99. A stored amount outside that range comes back
    // clamped in the copy, for example 0 becomes 1 and 128 becomes 99.
    copy.amount(amount);
    copy.meta = meta.clone();
    copy.loreTranslations.addAll(loreTranslations);
    // The EnumSet keys are the same objects in both maps. removeClickHandler on the copy builds
    // new sets for the keys it changes, so the original entries stay as they were.
    copy.clickHandlers.putAll(clickHandlers);
    copy.itemId = itemId;
    copy.advancedCustomization = advancedCustomization;
    copy.displayNameTranslation = displayNameTranslation;
    return copy;
  }

  /**
   * Already immutable, so the same instance is returned without copying; an ItemBuilder argument
   * passed to from() is always copied instead.
   */
  public ImmutableItemBuilder toImmutable() {
    return this;
  }
}
