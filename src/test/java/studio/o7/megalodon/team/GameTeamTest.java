/*
 * Tests the teams and team pools of the teamtests game with six joined players, Ann to Fay. One
 * listener, registered once for all tests, cancels the team joins listed in refused and records
 * every pool overflow. Team reads its colour, size and friendly fire from its configuration. Arena
 * registers the teams its configuration lists; the expected strings show crimson first with 2
 * places, then azure with 3. So six players fill five places and one overflows.
 */
package studio.o7.megalodon.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;
import studio.o7.megalodon.player.GamePlayer;
import studio.o7.megalodon.team.events.GameTeamPlayerJoinEvent;
import studio.o7.megalodon.team.events.GameTeamPoolPlayerOverflowEvent;

class GameTeamTest {

    private static Megalodon game;
    private static List<StandInPlayer> joined;
    /**
     * players[i] is the GamePlayer of joined.get(i), so index 0 is Ann and index 5 is Fay.
     */
    private static GamePlayer[] players;
    /** Joins to cancel, as "team:player". */
    private static final Set<String> refused = ConcurrentHashMap.newKeySet();
    /**
     * Usernames in the order their overflow events arrived; placed clears the list after checking
     * it.
     */
    private static final List<String> overflowed = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() {
        TeamTestsPlugin plugin = TestHost.host().load(TeamTestsPlugin.class, "teamtests");
        game = Megalodon.get(plugin);
        joined = Stream.of("Ann", "Bob", "Cid", "Dee", "Eve", "Fay").map(name -> TestHost.host().join(name, Locale.ENGLISH)).toList();
        players = joined.stream().map(game::getPlayer).toArray(GamePlayer[]::new);
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void on(GameTeamPlayerJoinEvent event) {
                LockSupport.parkNanos(5_000_000); // a slow listener, so that joins at once overlap
                // Matches keys such as "crimson:Cid", built from the team key's value and the
                // username.
                event.setCancelled(refused.contains(event.getTeam().key().value() + ":" + event.getPlayer().username()));
            }

            @EventHandler
            void on(GameTeamPoolPlayerOverflowEvent event) {
                overflowed.add(event.getPlayer().username());
            }
        }, plugin);
    }

    @BeforeEach
    void clear() {
        refused.clear();
        joined.forEach(player -> player.messages.clear());
    }

    @Test
    void teamFromItsConfigurationTakesAndLosesMembersAndTellsThem() {
        // From its configuration crimson is red, allows friendly fire and holds 2 players, as the
        // third add shows.
        Team crimson = new Team("crimson");
        assertEquals(NamedTextColor.RED, crimson.getColor());
        assertTrue(crimson.allowFriendlyFire());

        assertTrue(crimson.addPlayer(players[0]).join());
        assertTrue(crimson.addPlayer(players[1]).join());
        assertFalse(crimson.addPlayer(players[2]).join(), "full at its configured size of 2");
        assertTrue(crimson.removePlayer(players[1]).join());
        refused.add("crimson:Cid");
        assertFalse(crimson.addPlayer(players[2]).join(), "join cancelled");

        assertEquals(List.of(players[0]), List.copyOf(crimson.members()));
        // Ann is told of her own join, then of Bob's join and leave, and Bob of his own join and
        // leave. Cid gets nothing, since a join refused for size or cancelled sends no message.
        assertEquals(List.of("You joined the team Crimson.", "Bob joined the team.", "Bob left the team."), messages(0));
        assertEquals(List.of("You joined the team Crimson.", "You left the team Crimson."), messages(1));
        assertEquals(List.of(), messages(2));
    }

    @Test
    void poolsPlaceEachPlayerInTurnAndOverflowTheRest() {
        Arena even = new Arena();
        // The result fits giving each player, in order, to the team with fewer members, crimson on
        // a tie. Ann, Bob, Cid and Dee alternate between the teams, Eve finds crimson full and
        // goes to azure, and Fay overflows.
        assertEquals("[Ann, Cid] [Bob, Dee, Eve] [Fay]", placed(even, even.distributePlayersEvenly(players).join()));
        Arena sequential = new Arena();
        // Sequential filling fills crimson before azure.
        assertEquals("[Ann, Bob] [Cid, Dee, Eve] [Fay]", placed(sequential, sequential.distributePlayersSequentially(players).join()));
        Arena random = new Arena();
        String placed = placed(random, random.distributePlayersRandomly(players).join());
        // The five places always fill before Fay, who comes last, so she overflows whatever the
        // random choice of teams.
        assertTrue(placed.matches("\\[\\w+, \\w+] \\[\\w+, \\w+, \\w+] \\[Fay]"), placed);
    }

    @Test
    void joinsAtOnceFillATeamOnlyToItsSize() {
        Team crimson = new Team("crimson");
        crimson.setSize(1);
        // All six joins start before any completes. The slow listener widens their overlap, yet a
        // team of size 1 accepts exactly one.
        List<CompletableFuture<Boolean>> joins = Stream.of(players).map(crimson::addPlayer).toList();
        assertEquals(1, joins.stream().filter(CompletableFuture::join).count());
        assertEquals(1, crimson.getPlayerCount());
    }

    @Test
    void poolsOverflowAPlayerTheTeamsRefuse() {
        refused.addAll(Set.of("crimson:Ann", "azure:Ann"));
        Arena even = new Arena();
        // Ann is refused by both teams, so she overflows first. Then, by fewer members with
        // crimson on a tie, Bob goes to crimson, Cid to azure, Dee to crimson, and Eve and Fay to
        // azure.
        assertEquals("[Bob, Dee] [Cid, Eve, Fay] [Ann]", placed(even, even.distributePlayersEvenly(players).join()));
        Arena sequential = new Arena();
        assertEquals("[Bob, Cid] [Dee, Eve, Fay] [Ann]", placed(sequential, sequential.distributePlayersSequentially(players).join()));
        Arena random = new Arena();
        String placed = placed(random, random.distributePlayersRandomly(players).join());
        assertTrue(placed.endsWith("] [Ann]"), placed);
    }

    @Test
    void poolsAreFoundByKeyAndLetTheirTeamsGo() {
        Arena arena = new Arena();
        game.teamRegistry().registerPool(arena);
        // The pool's key is the value "arena" in the game's namespace.
        assertEquals(Optional.of(arena), game.teamRegistry().getPool(game.withValue("arena")));

        List<GameTeam> teams = List.copyOf(arena.getRegisteredTeams());
        // The future completes only after onUnregister has run for every team, as the slow
        // onUnregister and the checks right after join show.
        arena.unregisterTeams(teams.toArray(GameTeam[]::new)).join();
        assertTrue(arena.getRegisteredTeams().isEmpty());
        assertEquals(Set.copyOf(teams), Set.copyOf(arena.unregistered));
        game.teamRegistry().unregisterPool(arena.key());
        assertFalse(game.teamRegistry().isRegisteredPool(arena));
    }

    /** The members of each team and the overflow, checked against the overflow events. */
    private static String placed(Arena pool, Collection<GamePlayer> overflow) {
        assertEquals(names(overflow), overflowed.toString());
        overflowed.clear();
        return pool.getRegisteredTeams().stream().map(team -> names(team.members())).collect(Collectors.joining(" ")) + " " + names(overflow);
    }

    private static String names(Collection<GamePlayer> players) {
        return players.stream().map(GamePlayer::username).toList().toString();
    }

    private static List<String> messages(int player) {
        // Cuts each message up to the "»" and the character after it, leaving the plain text after
        // the prefix.
        return joined.get(player).messages.stream().map(PlainTextComponentSerializer.plainText()::serialize).map(m -> m.substring(m.indexOf('»') + 2)).toList();
    }

    private static final class Team extends AbstractGameTeam {

        Team(String value) {
            super(game, value);
        }
    }

    /** The pool of the teams its configuration names, slow to let a team go. */
    private static final class Arena extends AbstractGameTeamPool {

        final List<GameTeam> unregistered = new CopyOnWriteArrayList<>();

        Arena() {
            super(game, "arena");
            // Each registration is awaited in turn, so the teams keep the configuration's order,
            // which the expected strings rely on.
            config.<String>listOrEmpty("teams").forEach(value -> registerTeam(new Team(value)).join());
        }

        @Override
        protected void onUnregister(GameTeam team) {
            LockSupport.parkNanos(20_000_000);
            unregistered.add(team);
        }
    }
}
