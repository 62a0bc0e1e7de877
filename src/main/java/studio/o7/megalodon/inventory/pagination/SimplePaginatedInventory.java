/*
 * Serves a chest inventory whose content area shows one page of entries at a time, tracked per
 * viewer in a map from player to Page; in shared mode all viewers map to one Page. Opening creates
 * or joins a Page and shows page 1. Turning and refreshing first validate the target number
 * through the Page, and show then loads the entries and whether the neighbouring pages exist
 * before drawing entries, arrows and the title's texture on the main thread. Clicks on arrows and
 * entries come back through click, and a close drops the viewer's Page. Configuration and Page
 * state are read and written under the inventory's monitor, while loaders and validators complete
 * without it.
 */
package studio.o7.megalodon.inventory.pagination;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.Reference2ObjectLinkedOpenHashMap;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.inventory.FilterChain;
import studio.o7.megalodon.inventory.InventoryFilter;
import studio.o7.megalodon.inventory.SimpleGameInventory;
import studio.o7.megalodon.inventory.ViewMode;
import studio.o7.megalodon.inventory.item.ItemBuilder;
import studio.o7.megalodon.inventory.item.ItemClickHandler;
import studio.o7.megalodon.inventory.slot.ChestSlot;
import studio.o7.megalodon.inventory.slot.InventoryPattern;
import studio.o7.megalodon.localization.Localed;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.utils.Pair;

/**
 * Every viewer pages on their own through the data they opened it with, the viewers of a shared
 * inventory all through the same. A page shows once its data and whether it has neighbours are
 * known; until then the skeleton item fills the content area. Each viewer's filter chain starts
 * with the inventory's filters.
 */
@NullMarked
@Slf4j(topic = "PaginatedInventories")
public class SimplePaginatedInventory<T> extends SimpleGameInventory implements PaginatedInventory<T> {

    /**
     * Inventory-wide filters; each new Page copies them into its own chain, and addFilter,
     * removeFilter and clearFilters change this chain and every open page's chain together.
     */
    private final FilterChain<T> filters = new FilterChain<>();
    /**
     * Entry click handlers in registration order, each with the click types it fires for; click
     * runs every one whose set holds the event's click type.
     */
    private final List<Pair<PaginatedItemClickHandler<T>, EnumSet<ClickType>>> itemHandlers = new ObjectArrayList<>();
    /**
     * The page each viewer currently sees; viewers of a shared inventory map to one Page object,
     * so pages() groups them by identity.
     */
    private final Map<Player, Page> pages = new Object2ObjectOpenHashMap<>();
    /**
     * Raw slot numbers of the content area in fill order: entry i of a page is drawn in slots[i],
     * and the length is the page size used by validation and slicing.
     */
    private int[] slots;
    /**
     * Read through converter(), which throws when it was never set; open() calls that first, so a
     * missing converter fails before anything is shown.
     */
    private @Nullable Function<T, ItemBuilder> converter;
    /**
     * When null, no arrow is drawn and no slot turns the page in that direction.
     */
    private @Nullable ChestSlot previousSlot, nextSlot;
    private ItemBuilder previousItem = ItemBuilder.of(Material.ARROW), nextItem = ItemBuilder.of(Material.ARROW);
    /**
     * Disabled arrows replace the arrows when no neighbour exists; a null one, like a null
     * skeleton, is passed to draw as it is.
     */
    private @Nullable ItemBuilder previousDisabled, nextDisabled, skeleton;
    /**
     * Synchronous check that local pages apply on top of the entry count; external pages use their
     * async validator instead.
     */
    private @Nullable PageValidator pageValidator;
    /**
     * Page source for a plain open; a Page keeps its own reference, so setting a new source leaves
     * pages already in use unchanged.
     */
    private @Nullable Function<Integer, CompletableFuture<List<T>>> externalLoader;
    private PageValidator.@Nullable AsyncPageValidator externalValidator;
    /**
     * Title prefixes chosen by texture() from the page's previous and next flags; a null one
     * leaves the title without a prefix.
     */
    private @Nullable Translation firstTexture, middleTexture, lastTexture, singleTexture;
    /**
     * Volatile so the setter and page turns can use it without the monitor.
     */
    private volatile Sound switchPageSound = Sound.ITEM_BOOK_PAGE_TURN;

    /**
     * The content area starts as the whole inventory of the given rows.
     */
    public SimplePaginatedInventory(@NonNull Megalodon megalodon, int rows, @NonNull ViewMode viewMode) {
        super(megalodon, rows * 9, viewMode);
        // E.g. 3 rows give slots 0 to 26, so a page holds 27 entries until contentArea narrows it.
        this.slots = IntStream.range(0, rows * 9).toArray();
    }

    /**
     * These overrides only delegate and narrow the return type, so chained calls keep the
     * paginated API.
     */
    @Override
    public PaginatedInventory<T> title(@Nullable Translation title) {
        super.title(title);
        return this;
    }

    @Override
    public PaginatedInventory<T> setItem(ChestSlot slot, ItemBuilder item) {
        super.setItem(slot, item);
        return this;
    }

    @Override
    public PaginatedInventory<T> fillArea(ChestSlot fromSlot, ChestSlot toSlot, ItemBuilder item) {
        super.fillArea(fromSlot, toSlot, item);
        return this;
    }

    @Override
    public PaginatedInventory<T> fillPattern(InventoryPattern pattern, Map<Character, ItemBuilder> items,
                                             Map<Character, Map<String, EnumSet<ClickType>>> actions) {
        super.fillPattern(pattern, items, actions);
        return this;
    }

    @Override
    public PaginatedInventory<T> registerHandler(String id, ItemClickHandler handler) {
        super.registerHandler(id, handler);
        return this;
    }

    @Override
    public PaginatedInventory<T> removeHandler(String id) {
        super.removeHandler(id);
        return this;
    }

    @Override
    public PaginatedInventory<T> setSlotHandler(ChestSlot slot, String handlerId, ClickType... clickTypes) {
        super.setSlotHandler(slot, handlerId, clickTypes);
        return this;
    }

    @Override
    public PaginatedInventory<T> removeSlotHandler(ChestSlot slot) {
        super.removeSlotHandler(slot);
        return this;
    }

    @Override
    public PaginatedInventory<T> openSound(Sound sound) {
        super.openSound(sound);
        return this;
    }

    @Override
    public PaginatedInventory<T> closeSound(Sound sound) {
        super.closeSound(sound);
        return this;
    }

    @Override
    public PaginatedInventory<T> clickSound(Sound sound) {
        super.clickSound(sound);
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> contentArea(@NonNull ChestSlot fromSlot, @NonNull ChestSlot toSlot) {
        // The page size changes at once for validation and slicing of every page, but pages
        // already drawn keep their old layout until shown again.
        this.slots = rectangle(fromSlot, toSlot);
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> contentArea(ChestSlot... values) {
        // Entries fill these slots in the order given, not in slot number order.
        this.slots = Arrays.stream(values).mapToInt(ChestSlot::getSlot).toArray();
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> itemConverter(@NonNull Function<T, ItemBuilder> converter) {
        this.converter = converter;
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> previousPageSlot(@NonNull ChestSlot slot) {
        this.previousSlot = slot;
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> nextPageSlot(@NonNull ChestSlot slot) {
        this.nextSlot = slot;
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> previousPageItem(@NonNull ItemBuilder item, @Nullable ItemBuilder disabledItem) {
        this.previousItem = item;
        this.previousDisabled = disabledItem;
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> nextPageItem(@NonNull ItemBuilder item, @Nullable ItemBuilder disabledItem) {
        this.nextItem = item;
        this.nextDisabled = disabledItem;
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> pageValidator(@NonNull PageValidator validator) {
        this.pageValidator = validator;
        return this;
    }

    @Override
    public PaginatedInventory<T> maxPages(int maxPages) {
        // Replaces any validator set earlier rather than adding to it.
        return this.pageValidator(PageValidator.maxPages(maxPages));
    }

    @Override
    public synchronized PaginatedInventory<T> skeletonItem(@NonNull ItemBuilder item) {
        this.skeleton = item;
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> onItemClick(@NonNull PaginatedItemClickHandler<T> clickHandler, ClickType... clickTypes) {
        // Starting from noneOf keeps a call without click types legal; such a handler never fires,
        // since its set contains no click type.
        final EnumSet<ClickType> types = EnumSet.noneOf(ClickType.class);
        types.addAll(Arrays.asList(clickTypes));
        this.itemHandlers.add(new Pair<>(clickHandler, types));
        return this;
    }

    /**
     * The source of the pages that a plain open shows.
     */
    @Override
    public synchronized PaginatedInventory<T> externalPagination(@NonNull Function<Integer, CompletableFuture<List<T>>> pageLoader,
                                                                 PageValidator.@NonNull AsyncPageValidator pageValidator) {
        // Pages already open keep their source; only pages that a later plain open creates use
        // these.
        this.externalLoader = pageLoader;
        this.externalValidator = pageValidator;
        return this;
    }

    @Override
    public void openLocal(@NonNull GamePlayer player, @NonNull List<T> allData, TagResolver... placeholders) {
        // A local page with the full list; its filters and its second-page check run in the Page
        // constructor before anything is drawn.
        this.open(player.bukkitPlayer(), player, new Page(allData, null, null, player, placeholders), placeholders);
    }

    @Override
    public void openAsync(@NonNull GamePlayer player, @NonNull Function<Integer, CompletableFuture<List<T>>> pageLoader,
                          PageValidator.@NonNull AsyncPageValidator pageValidator, TagResolver... placeholders) {
        // An external page: entries come from the loader one page at a time, and whether
        // neighbours exist comes from the async validator.
        this.open(player.bukkitPlayer(), player, new Page(null, pageLoader, pageValidator, player, placeholders), placeholders);
    }

    /**
     * A viewer of a shared inventory that already has a page joins it; else the first page of the
     * external pagination opens, or without one an empty page.
     */
    @Override
    public void open(@NonNull Player bukkit, @NonNull Localed localed, TagResolver... tags) {
        this.open(bukkit, localed, null, tags);
    }

    @Override
    public void nextPage(@NonNull GamePlayer player) {
        // The target is computed from the current number and shown only if it validates; otherwise
        // nothing changes and no sound plays.
        this.turn(player.bukkitPlayer(), number -> number + 1);
    }

    @Override
    public void previousPage(@NonNull GamePlayer player) {
        this.turn(player.bukkitPlayer(), number -> number - 1);
    }

    @Override
    public void goToPage(@NonNull GamePlayer player, int page) {
        // Any number is accepted here; a number below 1, or one failing validation, leaves the
        // view unchanged.
        this.turn(player.bukkitPlayer(), number -> page);
    }

    @Override
    public synchronized int getCurrentPage(@NonNull GamePlayer player) {
        // Throws IllegalArgumentException through page() for a player without a page; while a page
        // is loading it already returns the target number.
        return this.page(player.bukkitPlayer()).number;
    }

    @Override
    public void updateItemByData(@NonNull T data, TagResolver... titlePlaceholders) {
        // Shown entries equal to the given object are replaced by it, so an updated copy that
        // equals the shown one takes its place and is redrawn.
        this.update(data::equals, shown -> data, titlePlaceholders);
    }

    @Override
    public void updateItemsWhere(@NonNull Predicate<T> filter, TagResolver... titlePlaceholders) {
        // Matching entries stay the same objects and are only converted and redrawn.
        this.update(filter, UnaryOperator.identity(), titlePlaceholders);
    }

    /**
     * Reloads the page and, when placeholders are given, renders the title with them; a page
     * that is no longer valid goes back to the first.
     */
    @Override
    public void refreshPage(@NonNull GamePlayer player, TagResolver... titlePlaceholders) {
        this.refresh(player.bukkitPlayer(), false, titlePlaceholders);
    }

    @Override
    public void refreshPageForAll(TagResolver... titlePlaceholders) {
        // One refresh per distinct page, made through one of its viewers.
        this.pages().forEach((page, bukkit) -> this.refresh(bukkit, false, titlePlaceholders));
    }

    @Override
    public synchronized Set<GamePlayer> getPaginatedViewers() {
        // Maps each viewer to their GamePlayer in an unmodifiable snapshot.
        return this.pages.keySet().stream().map(this.megalodon::getPlayer).collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public synchronized PaginatedInventory<T> addFilter(@NonNull InventoryFilter<T> filter) {
        // The new filter joins every open page's chain, but entries are not filtered again here;
        // local pages change on the next refresh or applyFilters, and external pages on the next
        // load.
        this.filters.add(filter);
        this.pages().keySet().forEach(page -> page.chain.add(filter));
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> removeFilter(@NonNull String filterId) {
        this.filters.remove(filterId);
        // Removal by id also drops a filter with the same id that a viewer added to their own
        // chain.
        this.pages().keySet().forEach(page -> page.chain.remove(filterId));
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> clearFilters() {
        this.filters.clear();
        // Empties every page's chain entirely, including filters that viewers added through
        // getFilterChain.
        this.pages().keySet().forEach(page -> page.chain.clear());
        return this;
    }

    /**
     * Filters the data anew and shows the first page.
     */
    @Override
    public void applyFilters(@NonNull GamePlayer player) {
        // Unlike refreshPage, no placeholders are passed, so the title is not rendered again.
        this.refresh(player.bukkitPlayer(), true);
    }

    @Override
    public synchronized FilterChain<T> getFilterChain(@NonNull GamePlayer player) {
        // The chain belongs to the page, so viewers of a shared page edit one chain; changes take
        // effect after applyFilters.
        return this.page(player.bukkitPlayer()).chain;
    }

    @Override
    public synchronized PaginatedInventory<T> firstPageTexture(@NonNull Translation name) {
        this.firstTexture = name;
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> middlePageTexture(@NonNull Translation name) {
        this.middleTexture = name;
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> lastPageTexture(@NonNull Translation name) {
        this.lastTexture = name;
        return this;
    }

    @Override
    public synchronized PaginatedInventory<T> singlePageTexture(@NonNull Translation name) {
        this.singleTexture = name;
        return this;
    }

    @Override
    public PaginatedInventory<T> switchPageSound(@NonNull Sound sound) {
        this.switchPageSound = sound;
        return this;
    }

    /**
     * The title starts with the texture of the viewer's page position.
     */
    @Override
    protected Component renderTitle(Player viewer, @Nullable Translation title, Localed localed, TagResolver... tags) {
        final Component rendered = super.renderTitle(viewer, title, localed, tags);
        final Page page;
        // The page may be null for a player the inventory no longer tracks; the title then has no
        // texture.
        synchronized (this) {
            page = this.pages.get(viewer);
        }
        final Translation texture = page == null ? null : this.texture(page);
        // The texture renders with the same locale and tags as the title and goes in front of it.
        return texture == null ? rendered : texture.component(localed, tags).append(rendered);
    }

    /**
     * The arrows turn the page, a click on an entry of the page runs the item handlers of its
     * click type; other slots dispatch as in any game inventory.
     */
    @Override
    protected void click(InventoryClickEvent event) {
        final Player bukkit = event.getWhoClicked();
        final int raw = event.getRawSlot();
        final ChestSlot previous, next;
        final Page page;
        final int[] slots;
        synchronized (this) {
            previous = this.previousSlot;
            next = this.nextSlot;
            page = this.pages.get(bukkit);
            slots = this.slots;
        }
        // Position of the clicked slot in the content area, or -1 outside it; e.g. with slots {10,
        // 11, 12} a click on 12 gives 2, the index of the entry shown there.
        final int index = IntStream.range(0, slots.length).filter(i -> slots[i] == raw).findFirst().orElse(-1);
        // Clicks in the player's own inventory, and clicks from players without a page, are
        // ignored entirely and not passed to the base dispatch.
        if (event.getClickedInventory() != event.getInventory() || page == null) return;
        // Arrow slots are checked before the content area, so an arrow placed inside it turns the
        // page instead of clicking an entry.
        if (previous != null && previous.getSlot() == raw) this.turn(bukkit, number -> number - 1);
        else if (next != null && next.getSlot() == raw) this.turn(bukkit, number -> number + 1);
        else if (index < 0) super.click(event);
        else {
            final T data;
            final List<PaginatedItemClickHandler<T>> handlers;
            final ItemBuilder item;
            synchronized (this) {
                // Empty content slots hold no entry, and neither does any slot while a page is
                // loading, since show clears items first.
                if (index >= page.items.size()) return;
                data = page.items.get(index);
                // Handlers are matched under the lock, then run outside it with the entry and its
                // converted item.
                handlers = this.itemHandlers.stream().filter(handler -> handler.getRight().contains(event.getClick())).map(Pair::getLeft).toList();
                item = this.converter().apply(data);
            }
            // With no handler for this click type there is no sound and nothing happens.
            if (handlers.isEmpty()) return;
            play(bukkit, this.clickSound);
            final GamePlayer player = this.megalodon.getPlayer(bukkit);
            final ChestSlot slot = ChestSlot.fromSlot(raw);
            // The callback lets a handler redraw just the clicked slot for this viewer.
            handlers.forEach(handler -> handler.handle(player, data, item, slot, update -> this.draw(bukkit, slot, update)));
        }
    }

    /**
     * The viewer's page goes once they no longer see this inventory.
     */
    @Override
    protected void closed(InventoryCloseEvent event) {
        super.closed(event);
        synchronized (this) {
            // The page stays while isOpen still reports the player; only then is their entry
            // dropped.
            if (!this.isOpen(event.getPlayer())) this.pages.remove(event.getPlayer());
        }
    }

    /**
     * Opens the given page on its first page for the viewer, for every viewer of a shared
     * inventory; without one, the viewer joins the shared page or gets a page of the external
     * pagination, else an empty one.
     */
    private void open(Player bukkit, Localed localed, @Nullable Page opened, TagResolver[] tags) {
        final Page page, joined;
        synchronized (this) {
            // Throws IllegalStateException when no converter is set, before the viewer is
            // registered.
            this.converter();
            // In shared mode all viewers map to the same page, so any existing entry is the shared
            // one.
            joined = this.getViewMode() == ViewMode.SHARED && !this.pages.isEmpty() ? this.pages.values().iterator().next() : null;
            // Priority: a given page, then the shared page, then a new page from the external
            // loader, and last an empty local page.
            page = opened != null ? opened : joined != null ? joined : this.externalLoader != null
                    ? new Page(null, this.externalLoader, this.externalValidator, localed, tags) : new Page(List.of(), null, null, localed, tags);
            // Runs only in shared mode with viewers present; when a page was given, every current
            // viewer moves onto it and sees the new data from page 1.
            if (joined != null) this.pages.replaceAll((viewer, shown) -> page);
            this.pages.put(bukkit, page);
        }
        super.open(bukkit, localed, tags);
        synchronized (this) {
            // Opening closed the view the player had of this inventory, and with it their page.
            this.pages.put(bukkit, page);
        }
        // A joining viewer sees the shared page as it is already drawn; every other case draws
        // page 1.
        if (page != joined) this.show(bukkit, page, 1);
    }

    private void turn(Player bukkit, IntUnaryOperator to) {
        final Page page;
        final int number;
        synchronized (this) {
            page = this.page(bukkit);
            // Computed from the number show last set, which may belong to a page still loading.
            number = to.applyAsInt(page.number);
        }
        // Validation may complete on another thread; show then schedules the drawing onto the main
        // thread.
        page.valid(number).thenAccept(valid -> {
            if (!valid) return;
            this.show(bukkit, page, number);
            play(bukkit, this.switchPageSound);
        });
    }

    private void refresh(Player bukkit, boolean first, TagResolver... tags) {
        final Page page;
        final int number;
        synchronized (this) {
            page = this.page(bukkit);
            page.filter();
            // Stored on the page, so later title updates from show keep using these placeholders.
            if (tags.length > 0) page.tags = tags;
            number = first ? 1 : page.number;
        }
        // The title is rendered again only when placeholders were given; title is the base
        // inventory's field.
        if (tags.length > 0) this.updateTitle(bukkit, this.title, page.localed, tags);
        // E.g. 28 slots, page 3 and a filter leaving 40 entries: (3 - 1) * 28 = 56 is not below
        // 40, so page 1 is shown instead.
        page.valid(number).thenAccept(valid -> this.show(bukkit, page, valid ? number : 1));
    }

    /**
     * Fills the content area with the skeleton until the page's data is loaded and whether it has
     * neighbours is known, then draws its entries and arrows; a changed page position changes the
     * title's texture.
     */
    private void show(Player bukkit, Page page, int number) {
        final int load;
        synchronized (this) {
            // Each show increases the page's load counter; a completion whose counter no longer
            // matches was overtaken by a later show and draws nothing.
            load = ++page.loads;
            page.number = number;
            // Cleared at once so that clicks during loading find no entry.
            page.items = List.of();
        }
        final CompletableFuture<List<T>> items = page.load(number);
        final CompletableFuture<Boolean> previous = page.valid(number - 1), next = page.valid(number + 1);
        // Local pages complete at once and skip the skeleton; only a load still pending draws it
        // over the whole content area.
        if (!items.isDone()) {
            synchronized (this) {
                for (int slot : this.slots) this.draw(bukkit, ChestSlot.fromSlot(slot), this.skeleton);
            }
        }
        // Shown on the main thread, where Paper reopens inventories: waited for when loaded, else once loaded without blocking the loader.
        final CompletableFuture<Void> loaded = CompletableFuture.allOf(items, previous, next);
        loaded.thenRunAsync(() -> {
            final Translation texture;
            synchronized (this) {
                // Stops if a newer show has started or no viewer holds this page any more.
                if (page.loads != load || !this.pages.containsValue(page)) return;
                // Taken before the flags change and compared after drawing to decide whether the
                // title must be rendered again.
                texture = this.texture(page);
                page.previous = previous.join();
                page.next = next.join();
                // At most one page of entries is kept, copied into a mutable list because update()
                // sets elements in place; e.g. a loader returning 30 entries for 28 slots shows
                // the first 28.
                page.items = new ObjectArrayList<>(items.join().subList(0, Math.min(items.join().size(), this.slots.length)));
                for (int i = 0; i < this.slots.length; i++) {
                    // Slots beyond the entries get null, clearing what an earlier page or the
                    // skeleton left there.
                    this.draw(bukkit, ChestSlot.fromSlot(this.slots[i]), i < page.items.size() ? this.converter().apply(page.items.get(i)) : null);
                }
                // Each arrow shows its enabled or disabled item according to whether that
                // neighbour is valid.
                if (this.previousSlot != null) this.draw(bukkit, this.previousSlot, page.previous ? this.previousItem : this.previousDisabled);
                if (this.nextSlot != null) this.draw(bukkit, this.nextSlot, page.next ? this.nextItem : this.nextDisabled);
                // The title is rendered again, outside the lock, only when the texture for the
                // page position changed.
                if (texture == this.texture(page)) return;
            }
            this.updateTitle(bukkit, this.title, page.localed, page.tags);
        }, loaded.isDone() ? SimpleGameInventory::awaitMainThread : SimpleGameInventory::onMainThread).exceptionally(e -> {
            log.warn("Page {} could not be shown", number, e);
            return null;
        });
    }

    private void update(Predicate<T> filter, UnaryOperator<T> with, TagResolver[] tags) {
        this.pages().forEach((page, bukkit) -> {
            synchronized (this) {
                // Only entries on the shown page are tested and replaced; the page's full data is
                // left as it is.
                for (int i = 0; i < page.items.size(); i++) {
                    if (!filter.test(page.items.get(i))) continue;
                    page.items.set(i, with.apply(page.items.get(i)));
                    // Entry i sits in slots[i], the same mapping that show drew with; the title
                    // placeholders are the given ones, or else the page's own.
                    this.updateItem(bukkit, ChestSlot.fromSlot(this.slots[i]), this.converter().apply(page.items.get(i)),
                            page.localed, tags.length > 0 ? tags : page.tags);
                }
            }
        });
    }

    private @Nullable Translation texture(Page page) {
        // Both neighbours give middle, only a previous page gives last, only a next page gives
        // first, and neither gives single.
        return page.previous ? page.next ? this.middleTexture : this.lastTexture : page.next ? this.firstTexture : this.singleTexture;
    }

    private Function<T, ItemBuilder> converter() {
        if (this.converter == null) throw new IllegalStateException("A paginated inventory needs an item converter");
        return this.converter;
    }

    private Page page(Player bukkit) {
        final Page page = this.pages.get(bukkit);
        if (page == null) throw new IllegalArgumentException(bukkit.getName() + " does not page through this inventory");
        return page;
    }

    /**
     * Every page in use, each with one of its viewers.
     */
    private synchronized Map<Page, Player> pages() {
        // Reference keys match Page's identity equality; the copy lets callers iterate outside the
        // lock and call back into synchronized methods.
        final Map<Page, Player> pages = new Reference2ObjectLinkedOpenHashMap<>();
        // putIfAbsent keeps the first viewer met for each page.
        this.pages.forEach((player, page) -> pages.putIfAbsent(page, player));
        return pages;
    }

    /**
     * What a viewer pages through: all of the local data cut into pages after the filters, or
     * pages loaded and validated from outside, filtered one by one; and the page shown.
     */
    private final class Page {

        /**
         * Starts as a copy of the inventory's filters; for local pages it filters all into
         * filtered, for external pages each loaded page.
         */
        private final FilterChain<T> chain = new FilterChain<>();
        private final @Nullable List<T> all;
        private final @Nullable Function<Integer, CompletableFuture<List<T>>> loader;
        private final PageValidator.@Nullable AsyncPageValidator validator;
        private final Localed localed;
        /**
         * Placeholders for title updates; refresh replaces them when given new ones.
         */
        private TagResolver[] tags;
        /**
         * Local data after the chain; stays empty for external pages.
         */
        private List<T> filtered = List.of();
        /**
         * Entries currently drawn, in content slot order; empty while loading.
         */
        private List<T> items = List.of();
        /**
         * Last number passed to show, set before its entries arrive.
         */
        private int number = 1;
        /**
         * Counter that show's completions compare against to drop outdated loads.
         */
        private int loads;
        /**
         * Neighbour validity from the last completed show; drives the arrows and the title
         * texture.
         */
        private boolean previous;
        private boolean next;

        private Page(@Nullable List<T> all, @Nullable Function<Integer, CompletableFuture<List<T>>> loader,
                     PageValidator.@Nullable AsyncPageValidator validator, Localed localed, TagResolver[] tags) {
            this.all = all;
            this.loader = loader;
            this.validator = validator;
            this.localed = localed;
            this.tags = tags;
            // The filters are copied before filter() runs, so the first cut already applies them.
            SimplePaginatedInventory.this.filters.getFilters().forEach(this.chain::add);
            this.filter();
            // A local page knows at once whether a second one follows, so the title opens with the right texture.
            this.next = all != null && this.valid(2).join();
        }

        private void filter() {
            // External pages have no full list; they are filtered on each load instead.
            if (this.all != null) this.filtered = this.chain.apply(this.all);
        }

        private CompletableFuture<Boolean> valid(int number) {
            // Pages before the first never exist, so page 1 never has an enabled previous arrow.
            if (number < 1) return CompletableFuture.completedFuture(false);
            // A failed or null answer counts as invalid.
            if (this.validator != null) return this.validator.isPageValidAsync(number).handle((valid, e) -> Boolean.TRUE.equals(valid));
            final PageValidator check = SimplePaginatedInventory.this.pageValidator;
            // Page 1 always passes the count test, so an empty list still shows one empty page;
            // e.g. with 28 slots and 60 entries page 3 passes (56 < 60) and page 4 fails (84 >=
            // 60), and the optional validator must also agree.
            return CompletableFuture.completedFuture((number == 1 || (number - 1) * SimplePaginatedInventory.this.slots.length < this.filtered.size())
                    && (check == null || check.isPageValid(number)));
        }

        private CompletableFuture<List<T>> load(int number) {
            // External entries are filtered after loading, so a page may show fewer entries than
            // the loader returned.
            if (this.loader != null) return this.loader.apply(number).thenApply(this.chain::apply);
            final int size = SimplePaginatedInventory.this.slots.length;
            // The start is clamped so a number past the end yields an empty list; e.g. 28 slots,
            // 60 entries, page 3: entries 56 to 60, four in all.
            final int from = Math.min((number - 1) * size, this.filtered.size());
            return CompletableFuture.completedFuture(this.filtered.subList(from, Math.min(from + size, this.filtered.size())));
        }
    }
}
