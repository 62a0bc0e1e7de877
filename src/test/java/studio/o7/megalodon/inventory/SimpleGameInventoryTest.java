/*
 * Opens game inventories for players joined on the test host and checks what each player's top
 * inventory holds. Private inventories give per-viewer titles and item names in the viewer's
 * locale, while shared ones show one content to all. Further tests cover handler dispatch by click
 * type, slot handlers that redraw their slot, and viewers removed by closing, opening another
 * inventory or quitting. Text comes from translation keys in the invtests namespace, resolved from
 * the bundle the test plugin registers.
 */
package studio.o7.megalodon.inventory;

import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.MIDDLE;
import static org.bukkit.event.inventory.ClickType.RIGHT;
import static org.bukkit.event.inventory.ClickType.SHIFT_LEFT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInHost;
import standin.StandInPlayer;
import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.inventory.item.ItemBuilder;
import studio.o7.megalodon.inventory.item.ItemClickHandler;
import studio.o7.megalodon.inventory.slot.ChestSlot;
import studio.o7.megalodon.inventory.slot.InventoryPattern;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;

class SimpleGameInventoryTest {

    private static final StandInHost host = TestHost.host();
    private static Megalodon megalodon;
    /**
     * Instance field, so with JUnit's default per-method test instances each test starts with an
     * empty list of handler calls.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void load() {
        megalodon = Megalodon.get(host.load(InvTestPlugin.class, "invtests"));
    }

    @Test
    void privateInventoryGivesEveryViewerTheirOwnViewInTheirLocale() {
        StandInPlayer ada = host.join("iAda", Locale.ENGLISH), bea = host.join("iBea", Locale.GERMAN);
        // Sizes 0 and 55 are rejected; 10 is accepted and, as asserted below, gives an 18-slot
        // inventory.
        assertThrows(IllegalArgumentException.class, () -> megalodon.createInventory(0));
        assertThrows(IllegalArgumentException.class, () -> megalodon.createInventory(55));
        // The fillArea corners may come in either order: row 1 slot 3 to row 2 slot 4 covers slots
        // 2, 3, 11 and 12, with slot index (row - 1) * 9 + slot - 1.
        GameInventory inventory = megalodon.createInventory(10).title(t("menu"))
                .setItem(ChestSlot.ROW_2_SLOT_1, ItemBuilder.of(Material.DIAMOND).displayName(t("shop")))
                .fillArea(ChestSlot.ROW_2_SLOT_4, ChestSlot.ROW_1_SLOT_3, ItemBuilder.of(Material.STONE));
        // The page placeholder is given per open call, so each viewer's title gets its own value.
        inventory.open(player(ada), Placeholder.unparsed("page", "1"));
        inventory.open(player(bea), Placeholder.unparsed("page", "2"));

        assertEquals("Menu 1", plain(ada.getOpenInventory().title()));
        assertEquals("Menü 2", plain(bea.getOpenInventory().title()));
        assertEquals(18, top(ada).getSize());
        assertEquals(List.of(2, 3, 11, 12), IntStream.range(0, 18).filter(slot -> top(ada).getItem(slot) != null
                && top(ada).getItem(slot).getType() == Material.STONE).boxed().toList());
        assertEquals("Shop", name(top(ada), 9));
        assertEquals("Laden", name(top(bea), 9));
        assertEquals(Set.of(player(ada), player(bea)), inventory.getViewers());
        assertEquals("block.chest.open", ada.sounds.get(0).name().value());

        inventory.updateItem(player(ada), ChestSlot.ROW_1_SLOT_1, ItemBuilder.of(Material.STONE));
        // Updating the item for one viewer of a private inventory leaves the other viewer's slot 0
        // empty.
        assertNull(top(bea).getItem(0));
        inventory.updateTitle(player(bea), t("info"));
        assertEquals("Hilfe", plain(bea.getOpenInventory().title()));
        // Retitling keeps the items already shown to that viewer and leaves the inventory open.
        assertEquals("Laden", name(top(bea), 9));
        assertTrue(inventory.isOpen(bea));
    }

    @Test
    void sharedInventoryShowsOneContentToEveryViewer() {
        StandInPlayer ada = host.join("sAda", Locale.ENGLISH), bea = host.join("sBea", Locale.GERMAN);
        GameInventory inventory = megalodon.createSharedInventory(9);
        inventory.open(player(ada));
        inventory.open(player(bea));
        // Both viewers hold the very same Bukkit inventory object, not copies.
        assertSame(top(ada), top(bea));

        inventory.updateItem(player(bea), ChestSlot.ROW_1_SLOT_5, ItemBuilder.of(Material.DIAMOND).displayName(t("shop")));
        // The item built through the German-locale player shows its German name to the English
        // viewer too, since there is one content for all.
        assertEquals("Laden", name(top(ada), 4));
        inventory.updateTitleForAll(t("info"));
        assertSame(top(ada), top(bea));
        // The title is set once for everyone, so the German viewer sees Info here, unlike the
        // Hilfe she got from the private retitle.
        assertEquals("Info", plain(bea.getOpenInventory().title()));
        assertEquals("Laden", name(top(bea), 4));
        assertEquals(2, inventory.getViewers().size());
    }

    @Test
    void patternItemsDispatchTheirHandlersByClickType() {
        StandInPlayer ada = host.join("pAda", Locale.ENGLISH);
        GameInventory inventory = megalodon.createInventory(18).fillPattern(InventoryPattern.of("#S#\n I"),
                        Map.of('#', ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE), 'S', ItemBuilder.of(Material.DIAMOND), 'I', ItemBuilder.of(Material.PAPER)),
                        Map.of('S', Map.of("buy", EnumSet.of(LEFT), "sell", EnumSet.of(RIGHT)), 'I', Map.of("info", EnumSet.of(LEFT, RIGHT))))
                .registerHandler("buy", record("buy")).registerHandler("sell", record("sell")).registerHandler("info", record("info"));
        inventory.open(player(ada));

        // A left click on S runs buy and is cancelled; the pane in slot 0 has no handler, yet its
        // click is cancelled too.
        assertTrue(ada.click(1, LEFT).isCancelled());
        ada.click(1, RIGHT);
        // Middle is not in either click set for S, so nothing is recorded.
        ada.click(1, MIDDLE);
        assertTrue(ada.click(0, LEFT).isCancelled());
        ada.click(10, RIGHT);
        inventory.removeHandler("sell");
        ada.click(1, RIGHT);
        assertEquals(List.of("buy pAda ROW_1_SLOT_2", "sell pAda ROW_1_SLOT_2", "info pAda ROW_2_SLOT_2"), calls);
        // Only the three clicks that reached a handler, buy, sell and info, play the click sound;
        // after removeHandler, the right click finds no handler.
        assertEquals(3, ada.sounds.stream().filter(sound -> sound.name().value().equals("ui.button.click")).count());
    }

    @Test
    void slotHandlerComesFirstAndItsUpdateRedrawsTheSlot() {
        StandInPlayer bea = host.join("uBea", Locale.GERMAN);
        // The count handler takes shift-left on this slot ahead of the item's own handler, which
        // still gets the plain left click.
        GameInventory inventory = megalodon.createInventory(9)
                .setItem(ChestSlot.ROW_1_SLOT_3, ItemBuilder.of(Material.PAPER).onClick("item"))
                .registerHandler("item", record("item"))
                .registerHandler("count", (player, bukkit, event, click, item, slot, update) ->
                        update.accept(ItemBuilder.of(Material.DIAMOND).amount(item.getAmount() + 1).displayName(t("shop"))))
                .setSlotHandler(ChestSlot.ROW_1_SLOT_3, "count", SHIFT_LEFT);
        inventory.open(player(bea));

        bea.click(2, LEFT);
        bea.click(2, SHIFT_LEFT);
        bea.click(2, SHIFT_LEFT);
        assertEquals(List.of("item uBea ROW_1_SLOT_3"), calls);
        assertEquals(Material.DIAMOND, top(bea).getItem(2).getType());
        // Each shift-left replaces the item through update with amount + 1: paper 1 becomes
        // diamond 2, then diamond 3.
        assertEquals(3, top(bea).getItem(2).getAmount());
        assertEquals("Laden", name(top(bea), 2));
    }

    @Test
    void closingRemovesTheViewers() {
        StandInPlayer ada = host.join("cAda", Locale.ENGLISH), bea = host.join("cBea", Locale.GERMAN);
        GameInventory inventory = megalodon.createSharedInventory(9);
        inventory.open(player(ada));
        inventory.open(player(bea));
        // Closing with false closes only that player; the close sound follows the open sound at
        // index 0.
        inventory.close(ada, false);
        assertNull(ada.getOpenInventory());
        assertFalse(inventory.isOpen(ada));
        assertEquals(Set.of(player(bea)), inventory.getViewers());
        assertEquals("block.chest.close", ada.sounds.get(1).name().value());

        inventory.open(player(ada));
        // Closing with true closes the inventory for every viewer, including the other one.
        inventory.close(bea, true);
        assertNull(ada.getOpenInventory());
        assertNull(bea.getOpenInventory());
        inventory.open(player(ada));
        // Opening a different inventory takes the player out of this one's viewers.
        megalodon.createInventory(9).open(player(ada));
        assertFalse(inventory.isOpen(ada));
        assertTrue(inventory.getViewers().isEmpty());
        inventory.open(player(bea));
        // Quitting also removes the viewer.
        host.quit(bea);
        assertFalse(inventory.isOpen(bea));
    }

    private ItemClickHandler record(String id) {
        // Records the handler id, username and slot; the slot prints as a name such as
        // ROW_1_SLOT_2.
        return (player, bukkit, event, click, item, slot, update) -> calls.add(id + " " + player.username() + " " + slot);
    }

    private static Translation t(String key) {
        return Translation.of(Key.key("invtests", key));
    }

    private static GamePlayer player(StandInPlayer bukkit) {
        return megalodon.getPlayer(bukkit);
    }

    private static Inventory top(StandInPlayer bukkit) {
        return bukkit.getOpenInventory().getTopInventory();
    }

    private static String name(Inventory inventory, int slot) {
        return plain(inventory.getItem(slot).getItemMeta().displayName());
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public static final class InvTestPlugin extends JavaPlugin {
        @Override
        public void onEnable() {
            Megalodon.get(this).translations().registerBundle("lang/invtests");
        }
    }
}
