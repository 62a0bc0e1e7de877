/* Stand-in host (Paper cannot be had here): does the server's part for the project's tests and start command. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A joined player of the stand-in host. It records what it is sent, for tests and examples to
 * read: messages, action bars, titles, sounds, boss bars, player-list header and footer, and the
 * inventories opened for it.
 */
public final class StandInPlayer implements Player {

    private final StandInHost host;
    private final UUID uuid;
    private final String name;
    private volatile Locale locale;
    private volatile boolean online = true;
    private volatile Location location;
    private volatile Component displayName;
    private volatile InventoryView openInventory;

    public final List<Component> messages = new CopyOnWriteArrayList<>();
    public final List<Component> actionBars = new CopyOnWriteArrayList<>();
    public final List<Title> titles = new CopyOnWriteArrayList<>();
    public final List<Sound> sounds = new CopyOnWriteArrayList<>();
    public final Set<BossBar> bossBars = new CopyOnWriteArraySet<>();
    public final List<InventoryView> openedInventories = new CopyOnWriteArrayList<>();
    public volatile Component playerListHeader = Component.empty();
    public volatile Component playerListFooter = Component.empty();
    public volatile int titlesCleared;

    StandInPlayer(StandInHost host, UUID uuid, String name, Locale locale, World world) {
        this.host = host;
        this.uuid = uuid;
        this.name = name;
        this.locale = locale;
        this.displayName = Component.text(name);
        this.location = new Location(world, 0.5, 64, 0.5);
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Locale locale() {
        return locale;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName == null ? Component.text(name) : displayName;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Fires the teleport event and goes where it ends, unless it is cancelled.
     */
    @Override
    public boolean teleport(Location location) {
        PlayerTeleportEvent event = host.fire(new PlayerTeleportEvent(this, getLocation(), location.clone(), TeleportCause.PLUGIN));
        if (event.isCancelled()) return false;
        this.location = event.getTo().clone();
        return true;
    }

    /**
     * Like Paper, opening and closing refuse to run off the main thread, where their events fire.
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (!host.isPrimaryThread()) throw new IllegalStateException("InventoryOpenEvent may only be triggered synchronously.");
        closeInventory();
        InventoryView view = new InventoryView(inventory, this,
                inventory instanceof StandInInventory chest ? chest.title() : Component.empty());
        if (inventory instanceof StandInInventory chest) chest.viewers.add(this);
        openInventory = view;
        openedInventories.add(view);
        return view;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openInventory;
    }

    @Override
    public void closeInventory() {
        if (!host.isPrimaryThread()) throw new IllegalStateException("InventoryCloseEvent may only be triggered synchronously.");
        InventoryView view = openInventory;
        if (view == null) return;
        host.fire(new InventoryCloseEvent(view));
        openInventory = null;
        if (view.getTopInventory() instanceof StandInInventory chest) chest.viewers.remove(this);
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    @Override
    public void sendActionBar(Component message) {
        actionBars.add(message);
    }

    @Override
    public void showTitle(Title title) {
        titles.add(title);
    }

    @Override
    public void clearTitle() {
        titlesCleared++;
    }

    @Override
    public void resetTitle() {
        titlesCleared++;
    }

    @Override
    public void playSound(Sound sound) {
        sounds.add(sound);
    }

    @Override
    public void showBossBar(BossBar bar) {
        bossBars.add(bar);
    }

    @Override
    public void hideBossBar(BossBar bar) {
        bossBars.remove(bar);
    }

    @Override
    public void sendPlayerListHeader(Component header) {
        playerListHeader = header;
    }

    @Override
    public void sendPlayerListFooter(Component footer) {
        playerListFooter = footer;
    }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        playerListHeader = header;
        playerListFooter = footer;
    }

    @Override
    public String toString() {
        return "StandInPlayer{" + name + "}";
    }

    private final Map<Advancement, Set<String>> granted = new ConcurrentHashMap<>();
    /** The toasts the player was shown, in order. */
    public final List<StandInAdvancement> toasts = new CopyOnWriteArrayList<>();

    /**
     * Granting the last criterion of an advancement that shows a toast records the toast.
     */
    @Override
    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        StandInAdvancement loaded = (StandInAdvancement) advancement;
        Set<String> done = granted.computeIfAbsent(loaded, a -> ConcurrentHashMap.newKeySet());
        return new AdvancementProgress() {
            @Override
            public boolean awardCriteria(String criteria) {
                if (!loaded.criteria().contains(criteria) || !done.add(criteria)) return false;
                if (loaded.showToast() && done.containsAll(loaded.criteria())) toasts.add(loaded);
                return true;
            }

            @Override
            public boolean revokeCriteria(String criteria) {
                boolean revoked = done.remove(criteria);
                if (done.isEmpty()) granted.remove(loaded);
                return revoked;
            }
        };
    }

    /**
     * The player walks to the location: fires the move event and goes where it ends, unless it is
     * cancelled.
     */
    public boolean move(Location to) {
        PlayerMoveEvent event = host.fire(new PlayerMoveEvent(this, getLocation(), to.clone()));
        if (event.isCancelled()) return false;
        location = event.getTo().clone();
        return true;
    }

    /**
     * The player dies with these drops, experience and message; returns the fired death event.
     */
    public PlayerDeathEvent die(List<ItemStack> drops, int droppedExp, String deathMessage) {
        return host.fire(new PlayerDeathEvent(this, new ArrayList<>(drops), droppedExp, deathMessage));
    }

    /**
     * The player enters a portal leading to the location, with vanilla's search radius 128 and
     * creation radius 16; goes where the fired event ends, unless it is cancelled, and returns it.
     */
    public PlayerPortalEvent enterPortal(Location to, TeleportCause cause) {
        PlayerPortalEvent event = host.fire(new PlayerPortalEvent(this, getLocation(), to.clone(), cause, 128, true, 16));
        if (!event.isCancelled()) location = event.getTo().clone();
        return event;
    }

    /**
     * The player clicks a raw slot of the open inventory; the click event is fired on the main
     * thread and returned.
     */
    public InventoryClickEvent click(int rawSlot, ClickType click) {
        InventoryView view = openInventory;
        if (view == null) throw new IllegalStateException(name + " has no inventory open");
        return host.fire(new InventoryClickEvent(view, rawSlot, click));
    }

    private volatile double health = 20;

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public synchronized void damage(double amount) {
        health = Math.max(0, health - amount);
    }

    /**
     * The player sends a chat message: fires the chat event off the main thread and, unless it is
     * cancelled, shows the message to every online player; returns the fired event.
     */
    public AsyncChatEvent chat(String message) {
        AsyncChatEvent event = new AsyncChatEvent(this, Component.text(message));
        CompletableFuture.runAsync(() -> host.getPluginManager().callEvent(event)).join();
        if (!event.isCancelled()) {
            Component line = Component.textOfChildren(Component.text("<"), displayName, Component.text("> "), event.message());
            host.getOnlinePlayers().forEach(player -> player.sendMessage(line));
        }
        return event;
    }
}
