/*
 * Drives a two-row paginated inventory of twenty string entries for a player joined on the host,
 * checking what lands in the open top inventory. The shared inventory() setup puts nine entries
 * per page in the first row and the page arrows in the first and last slots of the second row. It
 * also picks a title texture for the first, middle, last or single page. Tests cover local pages
 * and their bounds, pages loaded asynchronously behind a skeleton item, item click handlers by
 * click type, and filter chains, with helpers reading titles and item names back as plain text.
 */
package studio.o7.megalodon.inventory.pagination;

import static org.bukkit.event.inventory.ClickType.DROP;
import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.NUMBER_KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInHost;
import standin.StandInPlayer;
import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.inventory.InventoryFilter;
import studio.o7.megalodon.inventory.item.ItemBuilder;
import studio.o7.megalodon.inventory.slot.ChestSlot;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;

class SimplePaginatedInventoryTest {

    /**
     * The host starts when the class loads, before load() installs PageTestPlugin on it.
     */
    private static final StandInHost host = TestHost.host();
    /**
     * Two-digit padding keeps e01 to e20 in numeric order when compared as strings and puts the
     * last digit at index 2, which the odd filter reads.
     */
    private static final List<String> entries = IntStream.rangeClosed(1, 20).mapToObj(i -> String.format("e%02d", i)).toList();
    private static Megalodon megalodon;

    @BeforeAll
    static void load() {
        // All tests share the Megalodon instance bound to PageTestPlugin.
        megalodon = Megalodon.get(host.load(PageTestPlugin.class, "pagetests"));
    }

    @Test
    void localPagesTurnWithinTheirBoundsByArrowsWithTheirTextures() {
        StandInPlayer ada = host.join("gAda", Locale.ENGLISH);
        // Seven rows is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> megalodon.createPaginatedInventory(7));
        PaginatedInventory<String> inventory = inventory();
        // Twenty entries at nine per page make three pages of 9, 9 and 2; on page 1 the
        // previous-page slot 9 shows the inactive glass pane.
        inventory.openLocal(player(ada), entries);
        assertEquals("F|Entries", title(ada));
        assertEquals("e01", name(ada, 0));
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, top(ada).getItem(9).getType());
        // Going back from page 1 stays on page 1, since pages count from 1.
        inventory.previousPage(player(ada));
        assertEquals(1, inventory.getCurrentPage(player(ada)));

        // Slot 17 is the next-page slot, so a left click turns to page 2, whose first entry is
        // e10. The previous arrow becomes active and a page-turn sound plays.
        ada.click(17, LEFT);
        assertEquals("M|Entries", title(ada));
        assertEquals("e10", name(ada, 0));
        assertEquals(Material.ARROW, top(ada).getItem(9).getType());
        assertEquals("item.book.page.turn", ada.sounds.get(ada.sounds.size() - 1).name().value());

        // nextPage past the last page and goToPage(0) are both ignored, leaving page 3.
        inventory.goToPage(player(ada), 3);
        inventory.nextPage(player(ada));
        inventory.goToPage(player(ada), 0);
        assertEquals(3, inventory.getCurrentPage(player(ada)));
        assertEquals("L|Entries", title(ada));
        assertEquals("e20", name(ada, 1));
        // Page 3 holds only e19 and e20, so slot 2 is empty, and with no next page slot 17 shows
        // nothing.
        assertNull(top(ada).getItem(2));
        assertNull(top(ada).getItem(17));

        // These calls change the shared inventory in place: at most two pages, and no inactive
        // previous-page item.
        inventory.maxPages(2).previousPageItem(ItemBuilder.of(Material.ARROW), null);
        inventory.previousPage(player(ada));
        // With maxPages 2 the click on slot 17 stays on page 2, and the next-page slot is empty
        // there too.
        ada.click(17, LEFT);
        assertEquals(2, inventory.getCurrentPage(player(ada)));
        assertNull(top(ada).getItem(17));
        // Five entries fit one page, so the single-page texture shows; slot 9 is empty because the
        // inactive previous item is now null.
        inventory.openLocal(player(ada), entries.subList(0, 5));
        assertEquals("S|Entries", title(ada));
        assertNull(top(ada).getItem(9));
        // The corners ROW_1_SLOT_3 and ROW_2_SLOT_2 span two rows. The test expects e03 in slot 10
        // and nothing in slot 3, which rules out the straight run of slots 2 to 10.
        inventory.contentArea(ChestSlot.ROW_1_SLOT_3, ChestSlot.ROW_2_SLOT_2).openLocal(player(ada), entries);
        assertEquals("e03", name(ada, 10));
        assertNull(top(ada).getItem(3));
    }

    @Test
    void asyncPagesShowTheSkeletonUntilLoaded() {
        StandInPlayer bea = host.join("gBea", Locale.ENGLISH);
        Map<Integer, CompletableFuture<List<String>>> loads = new ConcurrentHashMap<>();
        PaginatedInventory<String> inventory = inventory().skeletonItem(ItemBuilder.of(Material.BARRIER));
        // The first function hands back a pending future per page, so the test decides when each
        // page arrives; the second is asked per page number and fails for page 3.
        inventory.openAsync(player(bea), page -> loads.computeIfAbsent(page, p -> new CompletableFuture<>()),
                page -> page == 3 ? CompletableFuture.failedFuture(new IllegalStateException()) : CompletableFuture.completedFuture(page <= 3));
        // While page 1 is pending, its content slots show the barrier skeleton and the title uses
        // the single-page texture.
        assertEquals(Material.BARRIER, top(bea).getItem(8).getType());
        assertEquals("S|Entries", title(bea));
        loads.get(1).complete(entries.subList(0, 9));
        // A loaded page is shown on the main thread, so the test waits a tick before reading it.
        nextTick();
        assertEquals("e09", name(bea, 8));
        // With page 2 reported as present, page 1 now takes the first-page title.
        assertEquals("F|Entries", title(bea));

        bea.click(17, LEFT);
        assertEquals(Material.BARRIER, top(bea).getItem(0).getType());
        // Page 2 gets one entry, so slot 1 stays empty. The failed answer for page 3 counts as no
        // further page, which makes page 2 the last.
        loads.get(2).complete(List.of("x"));
        nextTick();
        assertEquals("x", name(bea, 0));
        assertNull(top(bea).getItem(1));
        assertEquals("L|Entries", title(bea));
        inventory.nextPage(player(bea));
        assertEquals(2, inventory.getCurrentPage(player(bea)));
        // The loader is never asked for page 3.
        assertFalse(loads.containsKey(3));
    }

    @Test
    void itemClicksHandTheirEntryToTheHandlersOfTheirClickType() {
        StandInPlayer cid = host.join("gCid", Locale.ENGLISH);
        List<String> clicked = new CopyOnWriteArrayList<>();
        PaginatedInventory<String> inventory = inventory()
                .onItemClick((player, entry, item, slot, update) -> {
                    clicked.add(player.username() + " " + entry + " " + slot);
                    update.accept(item.amount(2));
                })
                .onItemClick((player, entry, item, slot, update) -> clicked.add("drop " + entry), DROP);
        inventory.openLocal(player(cid), entries);
        inventory.nextPage(player(cid));
        // On page 2, slot 1 holds e11 and slot 2 holds e12.
        cid.click(1, LEFT);
        cid.click(2, DROP);
        cid.click(3, NUMBER_KEY);
        assertEquals(2, top(cid).getItem(1).getAmount());
        // Page 3 has only two entries, so slot 5 is empty and the click reaches no handler.
        inventory.nextPage(player(cid));
        cid.click(5, LEFT);
        assertEquals(List.of("gCid e11 ROW_1_SLOT_2", "drop e12"), clicked);
    }

    @Test
    void filtersCutThePagesAndApplyingThemRedrawsTheFirst() {
        StandInPlayer dan = host.join("gDan", Locale.ENGLISH);
        // charAt(2) is the last digit, whose character code is odd for 1, 3, 5, 7 and 9; that
        // keeps ten entries, e01, e03 and so on up to e19.
        PaginatedInventory<String> inventory = inventory().addFilter(InventoryFilter.predicate("odd", e -> e.charAt(2) % 2 == 1));
        inventory.openLocal(player(dan), entries);
        // Nine of them fill page 1, ending with e17, and e19 sits alone on page 2.
        assertEquals("e17", name(dan, 8));
        inventory.nextPage(player(dan));
        assertEquals("e19", name(dan, 0));
        assertNull(top(dan).getItem(1));

        // The descending filter is added only to this player's chain; applyFilters redraws from
        // page 1, now led by e19.
        inventory.getFilterChain(player(dan)).add(InventoryFilter.descending("desc", e -> e));
        inventory.applyFilters(player(dan));
        assertEquals(1, inventory.getCurrentPage(player(dan)));
        assertEquals("e19", name(dan, 0));
        // After removing odd, the descending order still applies, so all twenty show with e20
        // first; after clearFilters the original order returns.
        inventory.removeFilter("odd").applyFilters(player(dan));
        assertEquals("e20", name(dan, 0));
        inventory.clearFilters().applyFilters(player(dan));
        assertEquals("e01", name(dan, 0));
    }

    private static PaginatedInventory<String> inventory() {
        // Each call asks for a new inventory, so changes like maxPages in one test stay out of the
        // others.
        return megalodon.<String>createPaginatedInventory(2).title(t("entries"))
                .contentArea(ChestSlot.ROW_1_SLOT_1, ChestSlot.ROW_1_SLOT_9)
                .itemConverter(entry -> ItemBuilder.of(Material.PAPER).displayName(entry))
                .previousPageSlot(ChestSlot.ROW_2_SLOT_1).nextPageSlot(ChestSlot.ROW_2_SLOT_9)
                .previousPageItem(ItemBuilder.of(Material.ARROW), ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE))
                .firstPageTexture(t("first")).middlePageTexture(t("middle")).lastPageTexture(t("last")).singlePageTexture(t("single"));
    }

    /**
     * Waits for the tasks already handed to the main thread, such as showing a page loaded elsewhere.
     */
    private static void nextTick() {
        // join blocks the test thread until the scheduler has run the empty task.
        CompletableFuture.runAsync(() -> { }, task -> Bukkit.getScheduler().runTask(megalodon.plugin(), task)).join();
    }

    private static Translation t(String key) {
        return Translation.of(Key.key("pagetests", key));
    }

    private static GamePlayer player(StandInPlayer bukkit) {
        return megalodon.getPlayer(bukkit);
    }

    private static Inventory top(StandInPlayer bukkit) {
        return bukkit.getOpenInventory().getTopInventory();
    }

    private static String title(StandInPlayer bukkit) {
        return plain(bukkit.getOpenInventory().title());
    }

    private static String name(StandInPlayer bukkit, int slot) {
        return plain(top(bukkit).getItem(slot).getItemMeta().displayName());
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public static final class PageTestPlugin extends JavaPlugin {
        @Override
        public void onEnable() {
            // The pagetests bundle supplies the title and page-texture translations the tests read
            // back.
            Megalodon.get(this).translations().registerBundle("lang/pagetests");
        }
    }
}
