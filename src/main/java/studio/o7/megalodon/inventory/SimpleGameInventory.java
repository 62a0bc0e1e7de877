package studio.o7.megalodon.inventory;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import lombok.Getter;
import lombok.NonNull;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound.Source;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.inventory.item.ItemBuilder;
import studio.o7.megalodon.inventory.item.ItemClickHandler;
import studio.o7.megalodon.inventory.slot.ChestSlot;
import studio.o7.megalodon.inventory.slot.InventoryPattern;
import studio.o7.megalodon.localization.Localed;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.plugin.Unsafe;
import studio.o7.megalodon.utils.Pair;

/**
 * The title, items and handlers set here make up the layout a viewer gets on opening; the items
 * are also drawn into the open views, each in its viewer's locale. The update methods change
 * what the viewers see now. A private inventory gives every viewer a view of their own; a shared
 * one makes its view for the first viewer and keeps it, so every viewer sees the same content.
 */
@NullMarked
public class SimpleGameInventory implements GameInventory {

    protected final Megalodon megalodon;
    protected @Nullable Translation title;
    private final int size;
    @Getter
    private final ViewMode viewMode;
    private final Int2ObjectMap<ItemBuilder> content = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<Pair<String, EnumSet<ClickType>>> slotHandlers = new Int2ObjectOpenHashMap<>();
    private final Map<String, ItemClickHandler> handlers = new Object2ObjectOpenHashMap<>();
    private final Map<Player, View> viewers = new Object2ObjectLinkedOpenHashMap<>();
    private @Nullable View shared;
    private volatile Sound openSound = Sound.BLOCK_CHEST_OPEN;
    private volatile Sound closeSound = Sound.BLOCK_CHEST_CLOSE;
    protected volatile Sound clickSound = Sound.UI_BUTTON_CLICK;

    public SimpleGameInventory(@NonNull Megalodon megalodon, int size, @NonNull ViewMode viewMode) {
        if (size < 1 || size > 54) throw new IllegalArgumentException("Inventory size must be from 1 to 54, not " + size);
        this.megalodon = megalodon;
        this.size = (size + 8) / 9 * 9;
        this.viewMode = viewMode;
    }

    @Override
    public synchronized GameInventory title(@Nullable Translation title) {
        this.title = title;
        return this;
    }

    @Override
    public synchronized GameInventory setItem(@NonNull ChestSlot slot, @NonNull ItemBuilder item) {
        if (slot.getSlot() >= this.size) throw new IllegalArgumentException(slot + " lies outside " + this.size + " slots");
        this.content.put(slot.getSlot(), item);
        this.views().forEach(view -> view.draw(slot.getSlot(), item, view.localed, view.tags));
        return this;
    }

    @Override
    public GameInventory fillPattern(@NonNull InventoryPattern pattern, Map<Character, ItemBuilder> items,
                                     Map<Character, Map<String, EnumSet<ClickType>>> handlers) {
        pattern.apply(this, items, handlers, GameInventory::setItem);
        return this;
    }

    @Override
    public GameInventory fillArea(@NonNull ChestSlot corner1, @NonNull ChestSlot corner2, @NonNull ItemBuilder item) {
        for (int slot : rectangle(corner1, corner2)) {
            this.setItem(ChestSlot.fromSlot(slot), item);
        }
        return this;
    }

    /**
     * The slots of the rectangle that two corners span, row by row.
     */
    protected static int[] rectangle(ChestSlot corner1, ChestSlot corner2) {
        final ChestSlot.RowColumn from = ChestSlot.toRowColumn(corner1.getSlot());
        final ChestSlot.RowColumn to = ChestSlot.toRowColumn(corner2.getSlot());
        return IntStream.rangeClosed(Math.min(from.getRow(), to.getRow()), Math.max(from.getRow(), to.getRow()))
                .flatMap(row -> IntStream.rangeClosed(Math.min(from.getColumn(), to.getColumn()), Math.max(from.getColumn(), to.getColumn()))
                        .map(column -> ChestSlot.of(row, column)))
                .toArray();
    }

    @Override
    public synchronized GameInventory registerHandler(@NonNull String id, @NonNull ItemClickHandler handler) {
        this.handlers.put(id, handler);
        return this;
    }

    @Override
    public synchronized GameInventory removeHandler(@NonNull String id) {
        this.handlers.remove(id);
        return this;
    }

    @Override
    public synchronized GameInventory setSlotHandler(@NonNull ChestSlot slot, @NonNull String handlerId, ClickType... clickTypes) {
        final EnumSet<ClickType> types = EnumSet.noneOf(ClickType.class);
        Collections.addAll(types, clickTypes);
        this.slotHandlers.put(slot.getSlot(), new Pair<>(handlerId, types));
        return this;
    }

    @Override
    public synchronized GameInventory removeSlotHandler(@NonNull ChestSlot slot) {
        this.slotHandlers.remove(slot.getSlot());
        return this;
    }

    @Override
    public void open(@NonNull GamePlayer viewer, TagResolver... tags) {
        this.open(viewer.bukkitPlayer(), viewer, tags);
    }

    /**
     * Opening a view closes the one the player had open.
     */
    @Override
    public void open(@NonNull Player bukkit, @NonNull Localed localed, TagResolver... tags) {
        final View view;
        synchronized (this) {
            if (this.shared != null) {
                view = this.shared;
            } else {
                view = new View(bukkit, localed, tags, this.renderTitle(bukkit, this.title, localed, tags));
                this.content.int2ObjectEntrySet().forEach(entry -> view.draw(entry.getIntKey(), entry.getValue(), localed, tags));
                if (this.viewMode == ViewMode.SHARED) this.shared = view;
            }
        }
        awaitMainThread(() -> {
            bukkit.openInventory(view.inventory);
            synchronized (this) {
                this.viewers.put(bukkit, view);
            }
        });
        play(bukkit, this.openSound);
    }

    /**
     * Closes the player's view, or every viewer's when removeFromAll is set; the closing removes
     * the viewers.
     */
    @Override
    public void close(@NonNull Player player, boolean removeFromAll) {
        final List<Player> closing;
        synchronized (this) {
            closing = removeFromAll ? List.copyOf(this.viewers.keySet())
                    : this.viewers.containsKey(player) ? List.of(player) : List.of();
        }
        awaitMainThread(() -> closing.forEach(Player::closeInventory));
    }

    @Override
    public synchronized boolean isOpen(@NonNull Player player) {
        return this.viewers.containsKey(player);
    }

    @Override
    public void updateItem(@NonNull GamePlayer player, @NonNull ChestSlot slot, @NonNull ItemBuilder item, TagResolver... tags) {
        this.updateItem(player.bukkitPlayer(), slot, item, player, tags);
    }

    @Override
    public synchronized void updateItem(@NonNull Player bukkit, @NonNull ChestSlot slot, @NonNull ItemBuilder item,
                                        @NonNull Localed localed, TagResolver... tags) {
        final View view = this.viewers.get(bukkit);
        if (view != null) view.draw(slot.getSlot(), item, localed, tags);
    }

    @Override
    public synchronized void updateItemForAll(@NonNull ChestSlot slot, @NonNull ItemBuilder item, TagResolver... tags) {
        this.views().forEach(view -> view.draw(slot.getSlot(), item, view.localed, tags));
    }

    @Override
    public synchronized Set<GamePlayer> getViewers() {
        return this.viewers.keySet().stream().map(this.megalodon::getPlayer).collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public void updateTitle(@NonNull GamePlayer player, @NonNull Translation title, TagResolver... tags) {
        this.updateTitle(player.bukkitPlayer(), title, player, tags);
    }

    @Override
    public void updateTitle(@NonNull Player bukkit, @Nullable Translation title, @NonNull Localed localed, TagResolver... tags) {
        final View view;
        synchronized (this) {
            view = this.viewers.get(bukkit);
        }
        if (view != null) this.retitle(view, bukkit, title, localed, tags);
    }

    @Override
    public void updateTitleForAll(@NonNull Translation title, TagResolver... tags) {
        final List<View> views;
        synchronized (this) {
            views = this.views();
        }
        views.forEach(view -> this.retitle(view, view.viewer, title, view.localed, tags));
    }

    @Override
    public GameInventory openSound(@NonNull Sound sound) {
        this.openSound = sound;
        return this;
    }

    @Override
    public GameInventory closeSound(@NonNull Sound sound) {
        this.closeSound = sound;
        return this;
    }

    @Override
    public GameInventory clickSound(@NonNull Sound sound) {
        this.clickSound = sound;
        return this;
    }

    /**
     * The title a viewer sees, rendered in the given locale.
     */
    protected Component renderTitle(Player viewer, @Nullable Translation title, Localed localed, TagResolver... tags) {
        return title == null ? Component.empty() : title.component(localed, tags);
    }

    /**
     * Draws the item into the viewer's view, in the locale and with the resolvers the view was
     * opened with; no item empties the slot.
     */
    protected synchronized void draw(Player viewer, ChestSlot slot, @Nullable ItemBuilder item) {
        final View view = this.viewers.get(viewer);
        if (view != null) view.draw(slot.getSlot(), item, view.localed, view.tags);
    }

    /**
     * A click in one of this inventory's views, already cancelled: a click on an item of the view
     * runs the handler bound to the slot for that click type, else the one the item carries.
     */
    protected void click(InventoryClickEvent event) {
        if (event.getClickedInventory() != event.getInventory()) return;
        final View view = (View) event.getInventory().getHolder();
        final Player player = event.getWhoClicked();
        final ClickType click = event.getClick();
        final ChestSlot slot = ChestSlot.fromSlot(event.getRawSlot());
        final ItemBuilder item;
        final ItemClickHandler handler;
        synchronized (this) {
            item = view.items.get(slot.getSlot());
            if (item == null) return;
            final Pair<String, EnumSet<ClickType>> bound = this.slotHandlers.get(slot.getSlot());
            handler = this.handlers.get(bound != null && bound.getRight().contains(click) ? bound.getLeft()
                    : ItemBuilder.getClickHandlers(event.getCurrentItem()).get(click));
        }
        if (handler == null) return;
        play(player, this.clickSound);
        handler.handle(this.megalodon.getPlayer(player), player, event, click, item, slot, update -> this.draw(player, slot, update));
    }

    /**
     * One of this inventory's views closes: its viewer leaves, unless they already see another
     * view of it.
     */
    protected void closed(InventoryCloseEvent event) {
        final boolean left;
        synchronized (this) {
            left = this.viewers.remove(event.getPlayer(), event.getInventory().getHolder());
        }
        if (left) play(event.getPlayer(), this.closeSound);
    }

    /**
     * A title is part of the opened inventory, so its viewers get a new one with the same items.
     */
    private void retitle(View old, Player viewer, @Nullable Translation title, Localed localed, TagResolver... tags) {
        final View view;
        final List<Player> players;
        synchronized (this) {
            view = new View(old.viewer, old.localed, old.tags, this.renderTitle(viewer, title, localed, tags));
            view.items.putAll(old.items);
            for (int slot = 0; slot < this.size; slot++) view.inventory.setItem(slot, old.inventory.getItem(slot));
            if (this.shared == old) this.shared = view;
            players = this.viewers.keySet().stream().filter(player -> this.viewers.get(player) == old).toList();
            players.forEach(player -> this.viewers.put(player, view));
        }
        awaitMainThread(() -> players.forEach(player -> player.openInventory(view.inventory)));
    }

    private List<View> views() {
        return this.shared != null ? List.of(this.shared) : List.copyOf(this.viewers.values());
    }

    /**
     * Runs the task on the main thread, at once when called there; Paper opens and closes
     * inventories only there.
     */
    protected static void onMainThread(Runnable task) {
        if (Bukkit.isPrimaryThread()) task.run();
        else Bukkit.getScheduler().runTask(Unsafe.instance(), task);
    }

    /**
     * Runs the task on the main thread and waits for it; the caller must hold no lock of this inventory.
     */
    protected static void awaitMainThread(Runnable task) {
        CompletableFuture.runAsync(task, SimpleGameInventory::onMainThread).join();
    }

    protected static void play(Player player, Sound sound) {
        player.playSound(net.kyori.adventure.sound.Sound.sound(Key.key(sound.getKey().toString()), Source.MASTER, 1f, 1f));
    }

    /**
     * One opened inventory, made for a viewer with their locale and resolvers, and the builders
     * drawn into it.
     */
    private final class View implements InventoryHolder {

        private final Player viewer;
        private final Localed localed;
        private final TagResolver[] tags;
        private final Int2ObjectMap<ItemBuilder> items = new Int2ObjectOpenHashMap<>();
        private final Inventory inventory;

        private View(Player viewer, Localed localed, TagResolver[] tags, Component title) {
            this.viewer = viewer;
            this.localed = localed;
            this.tags = tags;
            this.inventory = Bukkit.createInventory(this, SimpleGameInventory.this.size, title);
        }

        private void draw(int slot, @Nullable ItemBuilder item, Localed locale, TagResolver... resolvers) {
            if (item == null) this.items.remove(slot);
            else this.items.put(slot, item);
            this.inventory.setItem(slot, item == null ? null : item.build(locale, resolvers));
        }

        private SimpleGameInventory owner() {
            return SimpleGameInventory.this;
        }

        @Override
        public Inventory getInventory() {
            return this.inventory;
        }
    }

    /**
     * Cancels every click in a game inventory and hands the click and the closing to the
     * inventory; the megalodon plugin registers it once.
     */
    public static final class Dispatch implements Listener {

        @EventHandler
        public void onClick(InventoryClickEvent event) {
            if (event.getInventory().getHolder() instanceof SimpleGameInventory.View view) {
                event.setCancelled(true);
                view.owner().click(event);
            }
        }

        @EventHandler
        public void onClose(InventoryCloseEvent event) {
            if (event.getInventory().getHolder() instanceof SimpleGameInventory.View view) view.owner().closed(event);
        }
    }
}
