/*
 * Checks that ItemBuilder writes click handlers into the built ItemStack so that getClickHandlers
 * can read them back as a map from ClickType to handler. It also covers removing a click type,
 * overlapping registrations, and stored handler text that cannot be read. Beyond handlers, it
 * checks that PlayerItemBuilder sets a head's owner, and that ImmutableItemBuilder keeps a
 * snapshot of its source, refuses edits and hands out an editable copy.
 */
package studio.o7.megalodon.inventory.item;

import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.MIDDLE;
import static org.bukkit.event.inventory.ClickType.RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import studio.o7.megalodon.TestHost;

class ItemBuilderTest {

    private static final Locale EN = Locale.ENGLISH;

    @Test
    void builtItemCarriesItsClickHandlers() {
        ItemStack item = ItemBuilder.of(Material.DIAMOND).displayName("Shop")
                .onClick("shop", LEFT, RIGHT).onClick("info", MIDDLE).build(EN);
        assertEquals(Map.of(LEFT, "shop", RIGHT, "shop", MIDDLE, "info"), ItemBuilder.getClickHandlers(item));
        // A stack with no stored handlers yields an empty map, not null.
        assertEquals(Map.of(), ItemBuilder.getClickHandlers(new ItemStack(Material.STONE)));
    }

    @Test
    void removeClickHandlerDropsOneClickType() {
        ItemBuilder builder = ItemBuilder.of().onClick("shop", LEFT, RIGHT).onClick("info", MIDDLE)
                .removeClickHandler(LEFT).removeClickHandler(MIDDLE);
        assertEquals(Map.of(RIGHT, "shop"), ItemBuilder.getClickHandlers(builder.build(EN)));

        // LEFT is registered twice here, and the test does not fix which handler wins; it reads
        // whichever was stored and then checks that removing RIGHT leaves LEFT with that same
        // handler.
        ItemBuilder overlapping = ItemBuilder.of().onClick("shop", LEFT, RIGHT).onClick("info", LEFT);
        String left = ItemBuilder.getClickHandlers(overlapping.build(EN)).get(LEFT);
        assertEquals(Map.of(LEFT, left), ItemBuilder.getClickHandlers(overlapping.removeClickHandler(RIGHT).build(EN)));
    }

    @Test
    void unreadableHandlerEntriesAreSkipped() {
        // The handler data is written directly under the megalodon:click_handler key, mixing
        // entries getClickHandlers cannot read with one it can; only LEFT survives, and its
        // handler keeps the colon inside it.
        ItemStack item = ItemBuilder.of().setPersistentData(new NamespacedKey("megalodon", "click_handler"),
                PersistentDataType.STRING, "BOGUS|LEFT:a:b,junk").build(EN);
        assertEquals(Map.of(LEFT, "a:b"), ItemBuilder.getClickHandlers(item));
    }

    @Test
    void playerHeadIsOwnedByThePlayer() {
        TestHost.host();
        UUID uuid = UUID.randomUUID();
        SkullMeta meta = (SkullMeta) PlayerItemBuilder.of(uuid, "Steve").build(EN).getItemMeta();
        assertEquals(uuid, meta.getOwningPlayer().getUniqueId());
    }

    @Test
    void immutableBuilderRefusesEditsAndSnapshotsItsSource() {
        ItemBuilder source = ItemBuilder.of(Material.DIAMOND).onClick("shop");
        ImmutableItemBuilder immutable = ImmutableItemBuilder.from(source);
        ItemStack item = immutable.build(EN);
        // Editing the source after the snapshot must not change what the immutable builder builds,
        // and rebuilding from the built item must give an equal stack.
        source.amount(5).clearClickHandlers();
        assertEquals(item, immutable.build(EN));
        assertEquals(item, ImmutableItemBuilder.from(item).build(EN));
        assertThrows(UnsupportedOperationException.class, () -> immutable.amount(2));
        assertThrows(UnsupportedOperationException.class, () -> immutable.onClick("info"));
    }

    @Test
    void copyOfImmutableBuilderBuildsTheSameItemAndIsEditable() {
        NamespacedKey key = new NamespacedKey("itemtests", "level");
        ImmutableItemBuilder immutable = ImmutableItemBuilder.from(ItemBuilder.of(Material.DIAMOND_SWORD)
                .displayName("Sword").invisible().setPersistentData(key, PersistentDataType.INTEGER, 3)
                .addAttributeModifier(Attribute.ATTACK_DAMAGE, new AttributeModifier(key, 2, AttributeModifier.Operation.ADD_NUMBER))
                .onClick("shop"));
        // The copy must reproduce the display name, invisibility, persistent data, attribute
        // modifier and click handler, and then accept an edit that the immutable builder would
        // refuse.
        ItemBuilder copy = immutable.copy();
        assertEquals(immutable.build(EN), copy.build(EN));
        assertEquals(2, copy.amount(2).build(EN).getAmount());
    }
}
