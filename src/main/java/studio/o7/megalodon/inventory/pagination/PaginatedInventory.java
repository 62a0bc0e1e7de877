package studio.o7.megalodon.inventory.pagination;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Sound;
import org.bukkit.event.inventory.ClickType;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.inventory.FilterChain;
import studio.o7.megalodon.inventory.GameInventory;
import studio.o7.megalodon.inventory.InventoryFilter;
import studio.o7.megalodon.inventory.item.ItemBuilder;
import studio.o7.megalodon.inventory.item.ItemClickHandler;
import studio.o7.megalodon.inventory.slot.ChestSlot;
import studio.o7.megalodon.inventory.slot.InventoryPattern;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;

/**
 * Paginated inventory extension for GameInventory.
 * <p>
 * ALL GameInventory methods return PaginatedInventory<T> for chaining.
 * <p>
 * <strong>Key Features:</strong>
 * <ul>
 *   <li>Chainable API - all methods return the specific type</li>
 *   <li>Navigation arrows</li>
 *   <li>Skeleton items for the content area</li>
 *   <li>Type-safe handlers with context</li>
 *   <li>Local and async pagination support</li>
 * </ul>
 *
 * @param <T> the type of data displayed in this inventory
 */
@NullMarked
public interface PaginatedInventory<T> extends GameInventory {

    /**
     * These covariant overrides narrow GameInventory's return types, so chained calls keep the
     * PaginatedInventory<T> type and its paginated methods.
     */
    @Override
    PaginatedInventory<T> title(@Nullable Translation title);

    @Override
    PaginatedInventory<T> setItem(ChestSlot slot, ItemBuilder item);

    @Override
    PaginatedInventory<T> fillArea(ChestSlot fromSlot, ChestSlot toSlot, ItemBuilder item);

    /**
     * items maps each pattern character to the builder placed on its slots. actions maps each
     * character to handler IDs and the click types each ID responds to. Characters without an
     * entry in items stay empty.
     */
    @Override
    PaginatedInventory<T> fillPattern(
            InventoryPattern pattern,
            Map<Character, ItemBuilder> items,
            Map<Character, Map<String, EnumSet<ClickType>>> actions
    );

    /**
     * The handler is registered under id. Callers refer to it by that same string, for example in
     * the actions map of fillPattern.
     */
    @Override
    PaginatedInventory<T> registerHandler(String id, ItemClickHandler handler);

    /**
     * The ID passed here must match the one given to registerHandler.
     */
    @Override
    PaginatedInventory<T> removeHandler(String id);

    /**
     * Sets the content area for paginated items using slot constants.
     *
     * @param fromSlot helper slot for x, y as first position
     * @param toSlot   helper slot for x, y as last position
     * @return this inventory for chaining
     */
    PaginatedInventory<T> contentArea(
            ChestSlot fromSlot,
            ChestSlot toSlot
    );

    /**
     * Sets the content area for paginated items.
     *
     * @param values the values indicating the slots
     * @return this inventory for chaining
     */
    PaginatedInventory<T> contentArea(ChestSlot... values);

    /**
     * Sets the converter for transforming data to ItemBuilder.
     *
     * @param converter function from T to ItemBuilder
     * @return this inventory for chaining
     */
    PaginatedInventory<T> itemConverter(Function<T, ItemBuilder> converter);

    /**
     * Sets the previous page arrow slot.
     *
     * @param slot the slot for previous page arrow
     * @return this inventory for chaining
     */
    PaginatedInventory<T> previousPageSlot(ChestSlot slot);

    /**
     * Sets the next page arrow slot.
     *
     * @param slot the slot for next page arrow
     * @return this inventory for chaining
     */
    PaginatedInventory<T> nextPageSlot(ChestSlot slot);

    /**
     * Customizes the previous page button.
     *
     * @param item         the enabled button
     * @param disabledItem the disabled button (null for no disabled state)
     * @return this inventory for chaining
     */
    PaginatedInventory<T> previousPageItem(ItemBuilder item, @Nullable ItemBuilder disabledItem);

    /**
     * Customizes the next page button.
     *
     * @param item         the enabled button
     * @param disabledItem the disabled button (null for no disabled state)
     * @return this inventory for chaining
     */
    PaginatedInventory<T> nextPageItem(ItemBuilder item, @Nullable ItemBuilder disabledItem);

    /**
     * Sets the page validator for local pagination.
     *
     * @param validator the validator
     * @return this inventory for chaining
     */
    PaginatedInventory<T> pageValidator(PageValidator validator);

    /**
     * Sets the maximum page count for local pagination.
     *
     * @param maxPages the maximum number of pages
     * @return this inventory for chaining
     */
    PaginatedInventory<T> maxPages(int maxPages);

    /**
     * Sets the skeleton item for the entire content area.
     *
     * @param item the skeleton item
     * @return this inventory for chaining
     */
    PaginatedInventory<T> skeletonItem(ItemBuilder item);

    /**
     * Registers a click handler for paginated items.
     * <p>
     * Handler receives the item data, converted item, slot, and updater.
     * </p>
     *
     * @param clickHandler the handler
     * @param clickTypes   allowed click types
     * @return this inventory for chaining
     */
    PaginatedInventory<T> onItemClick(
            PaginatedItemClickHandler<T> clickHandler,
            ClickType... clickTypes
    );

    /**
     * Registers a click handler for paginated items with default click types.
     *
     * @param clickHandler the handler
     * @return this inventory for chaining
     */
    default PaginatedInventory<T> onItemClick(PaginatedItemClickHandler<T> clickHandler) {
        // DROP, NUMBER_KEY, DOUBLE_CLICK and other click types are not listed, so they do not
        // reach the handler unless passed explicitly.
        return onItemClick(clickHandler, ClickType.RIGHT, ClickType.LEFT, ClickType.MIDDLE, ClickType.SHIFT_LEFT,
                ClickType.SHIFT_RIGHT);
    }

    /**
     * Sets an external pagination provider.
     *
     * @param pageLoader     function to load data from external source
     * @param pageValidator  asynchronous validator for checking page validity
     * @return this inventory for chaining
     */
    PaginatedInventory<T> externalPagination(
            Function<Integer, CompletableFuture<List<T>>> pageLoader,
            PageValidator.AsyncPageValidator pageValidator
    );

    /**
     * Opens the inventory with locally held data.
     *
     * @param player       the player
     * @param allData      all data to paginate through
     * @param placeholders title placeholders
     */
    void openLocal(GamePlayer player, List<T> allData, TagResolver... placeholders);

    /**
     * Opens the inventory with external pagination.
     *
     * @param player        the player
     * @param pageLoader    function to load data from external source
     * @param pageValidator validator for checking page validity
     * @param placeholders  title placeholders
     */
    void openAsync(
            GamePlayer player,
            Function<Integer, CompletableFuture<List<T>>> pageLoader,
            PageValidator.AsyncPageValidator pageValidator,
            TagResolver... placeholders
    );

    /**
     * Navigates to the next page.
     *
     * @param player the player
     */
    void nextPage(GamePlayer player);

    /**
     * Navigates to the previous page.
     *
     * @param player the player
     */
    void previousPage(GamePlayer player);

    /**
     * Navigates to a specific page.
     *
     * @param player the player
     * @param page   the page number (1-indexed)
     */
    void goToPage(GamePlayer player, int page);

    /**
     * Gets the current page number for a player.
     *
     * @param player the player
     * @return the current page (1-indexed)
     */
    int getCurrentPage(GamePlayer player);

    /**
     * Updates a paginated item based on its data.
     *
     * @param data                the paginated data
     * @param titlePlaceholders   title placeholders
     */
    void updateItemByData(T data, TagResolver... titlePlaceholders);

    /**
     * Updates all paginated items matching a predicate.
     *
     * @param filter            the predicate to filter data
     * @param titlePlaceholders title placeholders
     */
    void updateItemsWhere(Predicate<T> filter, TagResolver... titlePlaceholders);

    /**
     * Forces a refresh of the current page for a specific player.
     *
     * @param player            the player
     * @param titlePlaceholders title placeholders
     */
    void refreshPage(GamePlayer player, TagResolver... titlePlaceholders);

    /**
     * Forces a refresh of the current page for all viewers.
     *
     * @param titlePlaceholders title placeholders
     */
    void refreshPageForAll(TagResolver... titlePlaceholders);

    /**
     * Gets all players currently viewing this paginated inventory.
     *
     * @return set of viewers
     */
    Set<GamePlayer> getPaginatedViewers();

    // Filter management

    /**
     * Adds a filter to this paginated inventory.
     *
     * @param filter the filter to add
     * @return this inventory for chaining
     */
    PaginatedInventory<T> addFilter(InventoryFilter<T> filter);

    /**
     * Removes a filter by ID.
     *
     * @param filterId the filter ID
     * @return this inventory for chaining
     */
    PaginatedInventory<T> removeFilter(String filterId);

    /**
     * Clears all filters.
     *
     * @return this inventory for chaining
     */
    PaginatedInventory<T> clearFilters();

    /**
     * Applies the filters for a player.
     *
     * @param player the player (for context)
     */
    void applyFilters(GamePlayer player);

    /**
     * Gets the underlying filter chain for advanced usage.
     *
     * @param player the player (for context)
     * @return the filter chain
     */
    FilterChain<T> getFilterChain(GamePlayer player);

    /**
     * Sets the unique texture for the first page.
     *
     * @param name the texture translation
     * @return this inventory for chaining
     */
    PaginatedInventory<T> firstPageTexture(Translation name);

    /**
     * Sets the unique texture for the middle page.
     *
     * @param name the texture translation
     * @return this inventory for chaining
     */
    PaginatedInventory<T> middlePageTexture(Translation name);

    /**
     * Sets the unique texture for the last page.
     *
     * @param name the texture translation
     * @return this inventory for chaining
     */
    PaginatedInventory<T> lastPageTexture(Translation name);

    /**
     * Sets the unique texture for a single page.
     *
     * @param name the texture translation
     * @return this inventory for chaining
     */
    PaginatedInventory<T> singlePageTexture(Translation name);

    /**
     * Sets the sound played when switching pages.
     *
     * @param sound the sound
     * @return this inventory for chaining
     */
    PaginatedInventory<T> switchPageSound(Sound sound);

    /**
     * Sound setters are overridden only to keep the paginated return type for chaining.
     */
    @Override
    PaginatedInventory<T> openSound(Sound sound);

    @Override
    PaginatedInventory<T> closeSound(Sound sound);

    @Override
    PaginatedInventory<T> clickSound(Sound sound);

    // Nested interfaces

    /**
     * Click handler for paginated items with typed data.
     *
     * @param <T> the data type
     */
    @FunctionalInterface
    interface PaginatedItemClickHandler<T> {
        /**
         * data is the element the clicked slot was built from, and item is its converted builder.
         * updater takes a replacement builder for that slot.
         */
        void handle(
                GamePlayer player,
                T data,
                ItemBuilder item,
                ChestSlot slot,
                Consumer<ItemBuilder> updater
        );
    }
}
