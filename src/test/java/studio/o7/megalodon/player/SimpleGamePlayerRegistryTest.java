/*
 * Exercises the player registry and the GamePlayer wrapper through players joined on the test
 * host, with PlayerTestPlugin as the game. Listeners added through listen() stay registered for
 * the rest of the class, so each handler filters on its own player and completes a future or latch
 * that the test waits on. Covered are join and quit events and lookups, and messages, titles and
 * player lists rendered in the player's locale and theme. Also covered are playing and spectating
 * flags, toasts, Bedrock players, movement, teleport, portal and death events passed through game
 * events, and the purge of collected offline players on a garbage flush.
 */
package studio.o7.megalodon.player;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInAdvancement;
import standin.StandInHost;
import standin.StandInPlayer;
import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.cache.ReferenceCache;
import studio.o7.megalodon.events.GamePlayerMoveEvent;
import studio.o7.megalodon.events.GamePlayerPortalEvent;
import studio.o7.megalodon.events.GamePlayerTeleportEvent;
import studio.o7.megalodon.flags.Flags;
import studio.o7.megalodon.gc.events.FlushGarbageEvent;
import studio.o7.megalodon.localization.Translation;
import studio.o7.megalodon.player.events.GamePlayerDeathEvent;
import studio.o7.megalodon.player.events.GamePlayerJoinEvent;
import studio.o7.megalodon.player.events.GamePlayerQuitEvent;
import studio.o7.megalodon.player.exceptions.GamePlayerOfflineException;
import studio.o7.megalodon.theme.MessageType;
import studio.o7.megalodon.theme.SimpleMessageStyle;
import studio.o7.megalodon.theme.SimpleTheme;
import studio.o7.megalodon.theme.events.ThemeSetupEvent;
import studio.o7.megalodon.utils.EventUtils;

class SimpleGamePlayerRegistryTest {

    /**
     * The host starts when the class loads, and load() then installs PlayerTestPlugin under the
     * name playertests.
     */
    private static final StandInHost host = TestHost.host();
    private static Megalodon megalodon;

    @BeforeAll
    static void load() {
        megalodon = Megalodon.get(host.load(PlayerTestPlugin.class, "playertests"));
    }

    @Test
    void joinAndQuitFireAsyncEventsAndKeepLookupsCurrent() throws Exception {
        // The join and quit events fire asynchronously, so the listener completes a future and the
        // test waits up to five seconds for each.
        CompletableFuture<GamePlayer> joined = new CompletableFuture<>(), quit = new CompletableFuture<>();
        listen(new Listener() {
            @EventHandler
            void on(GamePlayerJoinEvent event) {
                if (event.player().username().equals("pAda")) joined.complete(event.player());
            }

            @EventHandler
            void on(GamePlayerQuitEvent event) {
                if (event.player().username().equals("pAda")) quit.complete(event.player());
            }
        });
        StandInPlayer bukkit = host.join("pAda", Locale.US);
        GamePlayer player = joined.get(5, SECONDS);
        assertSame(player, megalodon.getPlayer(bukkit));
        assertSame(player, megalodon.getPlayer(bukkit.getUniqueId()).get());
        // The name lookup ignores case, so PADA finds pAda.
        assertSame(player, megalodon.getPlayer("PADA").get());
        // The registry reached through the core megalodon instance returns the same object for
        // this online player.
        assertSame(player, Megalodon.get("megalodon").playerRegistry().offlinePlayer(bukkit.getUniqueId()));
        assertTrue(megalodon.getOnlinePlayers().contains(player));

        host.quit(bukkit);
        assertSame(player, quit.get(5, SECONDS));
        // After quit, the online lookup is empty, and the old object reports offline and throws
        // from bukkitPlayer.
        assertTrue(megalodon.getPlayer(bukkit.getUniqueId()).isEmpty());
        assertFalse(player.isOnline());
        assertThrows(GamePlayerOfflineException.class, player::bukkitPlayer);
        // offlinePlayer now returns a separate offline record, not the old GamePlayer, which still
        // knows the name.
        GameOfflinePlayer offline = megalodon.playerRegistry().offlinePlayer(bukkit.getUniqueId());
        assertFalse(offline instanceof GamePlayer);
        assertEquals("pAda", offline.username());
    }

    @Test
    void aSlowJoinListenerStillHearsTheJoinBeforeTheQuit() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        CountDownLatch both = new CountDownLatch(2);
        listen(new Listener() {
            @EventHandler
            void on(GamePlayerJoinEvent event) throws InterruptedException {
                if (!event.player().username().equals("pIda")) return;
                // The quit is issued right after the join returns, while this listener sleeps for
                // 300 ms; the quit listener must still run after it.
                Thread.sleep(300);
                heard.add("join");
                both.countDown();
            }

            @EventHandler
            void on(GamePlayerQuitEvent event) {
                if (!event.player().username().equals("pIda")) return;
                heard.add("quit");
                both.countDown();
            }
        });
        host.quit(host.join("pIda", Locale.US));
        // The latch waits for both events, and the list order shows the join was heard first.
        assertTrue(both.await(5, SECONDS));
        assertEquals(List.of("join", "quit"), heard);
    }

    @Test
    void translationsRenderInThePlayersLocaleStyledByTheirInstancesTheme() {
        StandInPlayer bukkit = host.join("pBob", Locale.GERMAN);
        GamePlayer player = megalodon.getPlayer(bukkit);
        Key greeting = Key.key("playertests", "greeting");
        // The German player gets the German greeting. The INFORMATION style from PlayerTestPlugin
        // adds the [P] prefix, colours the text after it red and plays one sound, and the edit
        // appends "!".
        player.sendMessage(greeting, MessageType.INFORMATION, c -> c.append(Component.text("!")), Placeholder.unparsed("name", "Bob"));
        assertEquals("[P]Hallo Bob!", plain(bukkit.messages.get(0)));
        assertEquals(NamedTextColor.RED, bukkit.messages.get(0).children().get(1).color());
        assertEquals(1, bukkit.sounds.size());

        player.locale(Locale.ENGLISH);
        // After the switch to English, DEFAULT has no style in this theme, so the title carries no
        // prefix.
        player.sendTitle(greeting, MessageType.DEFAULT, Placeholder.unparsed("name", "Bob"));
        assertEquals("Hello Bob", plain(bukkit.titles.get(0).title()));
    }

    @Test
    void playerListSendsHeaderAndFooter() {
        StandInPlayer bukkit = host.join("pCid", Locale.GERMAN);
        GamePlayerList list = megalodon.getPlayer(bukkit).getPlayerList();
        list.setHeader(Translation.of(Key.key("playertests", "title")));
        // The footer is a MiniMessage string whose n placeholder renders as 1; the red tag adds no
        // plain text.
        list.setFooter("<red><n>", Placeholder.unparsed("n", "1"));
        // editHeader works on the header already set, appending "!" to the translated title.
        list.editHeader(header -> header.append(Component.text("!")));
        assertEquals("Willkommen!", plain(bukkit.playerListHeader));
        assertEquals("1", plain(bukkit.playerListFooter));
        // Clearing the header sends an empty component and leaves the footer as it was.
        list.clearHeader();
        assertEquals(Component.empty(), bukkit.playerListHeader);
        assertEquals("1", plain(bukkit.playerListFooter));
    }

    @Test
    void playingAndSpectatingFollowTheFlags() {
        GamePlayer player = megalodon.getPlayer(host.join("pDan", Locale.US));
        player.setPlaying();
        assertTrue(megalodon.playerRegistry().playingPlayers().contains(player));
        // Switching to spectating clears PLAYING and moves the player from the playing set to the
        // spectating set.
        player.setSpectating();
        assertTrue(player.isSpectating());
        assertFalse(player.hasAnyFlag(Flags.PLAYING));
        assertTrue(megalodon.playerRegistry().spectatingPlayers().contains(player));
        assertFalse(megalodon.playerRegistry().playingPlayers().contains(player));
    }

    @Test
    void toastIsShownAsAnAdvancementWithTheStylesFrame() {
        StandInPlayer bukkit = host.join("pEve", Locale.US);
        // sendToast is called inside host.sync, and the toast is recorded as an advancement whose
        // frame is CHALLENGE in lower case.
        host.sync(() -> megalodon.getPlayer(bukkit).sendToast("Won", "First place", ToastStyle.CHALLENGE));
        StandInAdvancement toast = bukkit.toasts.get(0);
        assertEquals(List.of("Won", "First place", "challenge"), List.of(toast.title(), toast.description(), toast.frame()));
    }

    @Test
    void bedrockPlayersAreKnownThroughFloodgate() {
        // joinBedrock takes an Xbox user id, which both xboxUid and the Floodgate player report
        // back, while a Java player has no Floodgate player.
        GamePlayer bedrock = megalodon.getPlayer(host.joinBedrock("pFay", Locale.US, "2535400001"));
        GamePlayer java = megalodon.getPlayer(host.join("pGus", Locale.US));
        assertTrue(bedrock.isBedrockPlayer());
        assertEquals("2535400001", bedrock.xboxUid().get());
        assertEquals("2535400001", bedrock.floodgatePlayer().get().getXuid());
        assertTrue(java.isJavaPlayer());
        assertTrue(java.floodgatePlayer().isEmpty());
    }

    @Test
    void moveTeleportPortalAndDeathGoThroughTheGameEvents() {
        StandInPlayer bukkit = host.join("pHal", Locale.US);
        CompletableFuture<GamePlayerDeathEvent> death = new CompletableFuture<>();
        Location spawn = new Location(bukkit.getWorld(), 0, 70, 0);
        listen(new Listener() {
            @EventHandler
            void on(GamePlayerMoveEvent event) {
                if (event.getPlayer().bukkitPlayer() != bukkit) return;
                // Moves past x 100 are cancelled, and others are lifted one block; Location.add
                // changes the target in place and returns it.
                if (event.getTo().getX() > 100) event.setCancelled(true);
                else event.setTo(event.getTo().add(0, 1, 0));
            }

            @EventHandler
            void on(GamePlayerTeleportEvent event) {
                if (event.getPlayer().bukkitPlayer() == bukkit) event.setTo(spawn);
            }

            @EventHandler
            void on(GamePlayerPortalEvent event) {
                if (event.getPlayer().bukkitPlayer() != bukkit) return;
                event.setCanCreatePortal(false);
                event.setSearchRadius(8);
            }

            @EventHandler
            void on(GamePlayerDeathEvent event) {
                if (event.player().bukkitPlayer() == bukkit) death.complete(event);
            }
        });
        // move returns false for the cancelled move, and the accepted one ends at y 65.
        assertFalse(bukkit.move(new Location(bukkit.getWorld(), 200, 64, 0)));
        assertTrue(bukkit.move(new Location(bukkit.getWorld(), 5, 64, 0)));
        assertEquals(new Location(bukkit.getWorld(), 5, 65, 0), bukkit.getLocation());
        // The teleport listener sends every teleport of this player to spawn.
        bukkit.teleport(new Location(bukkit.getWorld(), 50, 64, 50));
        assertEquals(spawn, bukkit.getLocation());
        // The portal listener's changes show up on the Bukkit PlayerPortalEvent that enterPortal
        // returns.
        PlayerPortalEvent portal = bukkit.enterPortal(new Location(bukkit.getWorld(), 1, 64, 1), TeleportCause.NETHER_PORTAL);
        assertFalse(portal.getCanCreatePortal());
        assertEquals(8, portal.getSearchRadius());
        bukkit.die(List.of(new ItemStack(Material.STONE)), 7, "pHal fell");
        // getNow(null) expects the death event to have been handled before die returned; its
        // drops, experience and message match what die passed in.
        GamePlayerDeathEvent died = death.getNow(null);
        assertEquals(List.of(List.of(new ItemStack(Material.STONE)), 7, "pHal fell"), List.of(died.getDrops(), died.getDroppedExp(), died.getDeathMessage()));
    }

    @Test
    void flushGarbagePurgesCollectedOfflinePlayers() throws Exception {
        UUID uuid = UUID.randomUUID();
        // The created offline record is not kept, so once the garbage collector takes it, only its
        // cache entry remains to purge.
        megalodon.playerRegistry().offlinePlayer(uuid);
        Map<?, ?> cached = offlineEntries();
        assertTrue(cached.containsKey(uuid));
        // Runs up to 50 rounds of gc, a 20 ms pause and a FlushGarbageEvent fired off the test
        // thread, stopping as soon as the entry is gone.
        for (int i = 0; i < 50 && cached.containsKey(uuid); i++) {
            System.gc();
            Thread.sleep(20);
            // get waits up to five seconds for the event's listeners to finish.
            CompletableFuture.runAsync(() -> EventUtils.callEvent(new FlushGarbageEvent())).get(5, SECONDS);
        }
        assertFalse(cached.containsKey(uuid));
    }

    /**
     * Reads by reflection the registry's private offlinePlayers cache and that cache's private
     * map. The map returned is the object held at call time, and the loop keeps re-checking that
     * same object.
     */
    private static Map<?, ?> offlineEntries() throws ReflectiveOperationException {
        Field offline = SimpleGamePlayerRegistry.class.getDeclaredField("offlinePlayers");
        Field entries = ReferenceCache.class.getDeclaredField("cache");
        offline.setAccessible(true);
        entries.setAccessible(true);
        return (Map<?, ?>) entries.get(offline.get(megalodon.playerRegistry()));
    }

    private static void listen(Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, megalodon.plugin());
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * A game with its own bundle and a theme whose information style is red, prefixed and sounding.
     */
    public static final class PlayerTestPlugin extends JavaPlugin implements Listener {
        @Override
        public void onEnable() {
            Megalodon.get(this).translations().registerBundle("lang/playertests");
            // Registering itself lets the ThemeSetupEvent handler below receive events.
            Bukkit.getPluginManager().registerEvents(this, this);
        }

        @EventHandler
        void on(ThemeSetupEvent event) {
            // Setups for other Megalodon instances are ignored, so they keep their own themes.
            if (event.getMegalodon().plugin() != this) return;
            Translation prefix = Translation.of(Key.key("playertests", "prefix"));
            // The theme uses the default colours, the prefix translation, and one style:
            // INFORMATION in red with the prefix and a note-block pling. No other message type
            // gets a style here.
            event.setTheme(new SimpleTheme(SimpleTheme.defaultTheme().getColors(), prefix, List.of(new SimpleMessageStyle(MessageType.INFORMATION,
                    NamedTextColor.RED, prefix, Sound.sound(Key.key("block.note_block.pling"), Sound.Source.MASTER, 1, 1)))));
        }
    }
}
