/*
 * Tests the document store on two runtimes sharing one backend: the library's own StoreRuntime and
 * a second SimpleStoreRuntime. Elements are JSON documents whose fields sit under "data". A save
 * made from an outdated copy fails. Queries filter on dotted paths and can be paged. Subscribers
 * get puts and deletes in order, expired elements drop out of queries, and References links
 * elements across stores.
 */
package studio.o7.megalodon.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import studio.o7.megalodon.Megalodon;
import studio.o7.megalodon.TestHost;

class SimpleStoreTest {

    private final StoreRuntime runtime = Megalodon.get(TestHost.host().getPluginManager().getPlugin("megalodon")).storeRuntime();
    // A second server on the same store.
    private final StoreRuntime other = new SimpleStoreRuntime(Gson::new, SimpleStoreRuntime.backend());

    @AfterEach
    void shutdown() {
        // Only the second runtime is shut down. JUnit builds a new one for each test, while the
        // library's runtime lives on for the other test classes.
        other.shutdown();
    }

    private static List<String> ids(List<StoreElement> elements) {
        return elements.stream().map(StoreElement::id).toList();
    }

    @Test
    void elementsAreSavedReadBackAndRefreshed() {
        Store store = runtime.store("saves");
        StoreElement arena = store.create("arena");
        arena.data().addProperty("name", "Lava");
        // Elements are addressed as "store:id". The other runtime sees the element but not the
        // "name" held only in arena's local data until save.
        StoreElement seen = other.element("saves:arena");
        assertFalse(seen.has("name"));

        arena.save();
        seen.refresh();
        assertEquals("Lava", seen.getString("name"));
        // set writes through at once. arena, which was never refreshed, reads 8 afterwards, so
        // this runtime keeps its cached element in step with writes from the other runtime. get
        // gives the JSON number as 8.0, while getInt and getLong convert it.
        seen.set("players", 8);
        // create on an id this runtime already holds returns the cached element rather than a new
        // one.
        assertSame(arena, store.create("arena"));
        assertEquals(8, arena.getInt("players"));
        assertEquals(8.0, arena.get("players"));
        assertEquals("Lava", arena.getString("name"));

        seen.set("players", 9);
        arena.data().addProperty("name", "Ice");
        // seen wrote players 9 after arena's copy was taken, so saving the unsaved "Ice" throws.
        // refresh then drops it and loads "Lava" and 9.
        assertThrows(IllegalStateException.class, arena::save);
        arena.refresh();
        assertEquals("Lava", arena.getString("name"));
        assertEquals(9L, arena.getLong("players"));
        // A field that is not present reads as null.
        assertNull(arena.getString("missing"));

        // Deleted and made anew elsewhere: its revision starts again, and this node still follows it.
        seen.delete();
        other.store("saves").create("arena").set("name", "Sand");
        assertEquals("Sand", store.get("arena").orElseThrow().getString("name"));
    }

    @Test
    void queriesFilterAndPage() {
        Store store = runtime.store("queries");
        // Makes match:1 to match:5. The even rounds 2 and 4 are "open" and the rest "closed".
        // "lobby" is open and has no round.
        for (int round = 1; round <= 5; round++) {
            StoreElement match = store.create("match:" + round);
            match.data().addProperty("round", round);
            match.data().addProperty("state", round % 2 == 0 ? "open" : "closed");
            match.save();
        }
        store.create("lobby").set("state", "open");

        // round > 1 and not 5 leaves match:2, 3 and 4. Pages of 2 make 2 pages, and page 2 holds
        // only match:4, so it has a previous page and no next one. Results here and below come
        // sorted by id.
        Store.PagedResult page = store.query().pattern("match:*")
                .filter(filter -> filter.greaterThan("data.round", 1).notIn("data.round", List.of(5)))
                .pageSize(2).page(2).executePaged();
        assertEquals(List.of("match:4"), ids(page.items()));
        assertEquals(3, page.totalItems());
        assertEquals(2, page.totalPages());
        assertTrue(page.hasPrevious() && !page.hasNext());

        assertEquals(List.of("match:2", "match:4"), ids(store.query().pattern("match:*").filter("data.state", "open").execute()));
        JsonObject open = new JsonObject();
        open.addProperty("data.state", "open");
        // The JsonObject maps dotted paths to values. With no pattern the query spans every id,
        // lobby included, and it runs through the other runtime.
        assertEquals(List.of("lobby", "match:2", "match:4"), ids(other.store("queries").query().filter(open).execute()));
        // Every listed field under "data" must match, and only match:2 is open with round 2.
        assertEquals(List.of("match:2"), ids(store.query().filterObject("data", Map.of("state", "open", "round", 2)).execute()));
        // exists with false keeps the elements that lack the field, and lobby alone has no round.
        assertEquals(List.of("lobby"), ids(store.query().filter(filter -> filter.exists("data.round", false)).execute()));
    }

    @Test
    void subscribersAreToldOfPutsAndDeletesUntilClosed() throws InterruptedException {
        BlockingQueue<StoreUpdate> matches = new LinkedBlockingQueue<>();
        BlockingQueue<StoreUpdate> all = new LinkedBlockingQueue<>();
        Subscription subscription = other.store("news").subscribe("match:*", matches::add);
        runtime.store("news").subscribe("*", all::add);
        Store store = runtime.store("news");
        // The match subscriber gets three updates for match:1, in order: its create, the set with
        // state "open", and the delete. The lobby update does not match "match:*".
        store.create("match:1").set("state", "open");
        store.create("lobby");
        store.delete("match:1");

        assertEquals("match:1", matches.poll(5, TimeUnit.SECONDS).id());
        StoreUpdate set = matches.poll(5, TimeUnit.SECONDS);
        assertEquals("open", set.data().getAsJsonObject("data").get("state").getAsString());
        assertTrue(matches.poll(5, TimeUnit.SECONDS).deleted());

        subscription.close();
        store.create("match:2");
        while (!all.poll(5, TimeUnit.SECONDS).key().equals("news:match:2")) {
            // Updates come in order, so the closed subscription would have had this one by now.
        }
        assertNull(matches.poll());
    }

    @Test
    void elementsAreDeletedAndExpiredNowOrLater() {
        Store store = runtime.store("ends");
        StoreElement now = store.create("now");
        StoreElement later = store.create("later");
        store.create("past");
        // expire with no argument takes effect at once. The element then counts as missing for
        // exists and is left out of queries unless includeExpired(true) is set, yet get still
        // returns it.
        now.expire();
        later.expire(Instant.now().plusSeconds(60));
        assertTrue(now.isExpired() && !later.isExpired());
        assertFalse(store.exists("now"));
        assertTrue(store.get("now").isPresent());
        assertEquals(List.of("later", "past"), ids(store.query().execute()));
        assertEquals(List.of("later", "now", "past"), ids(store.query().includeExpired(true).execute()));

        now.delete();
        // A delete time in the past removes the element now and a future one leaves it in place,
        // while delete with no argument removes it at once.
        store.delete("past", Instant.now().minusSeconds(1));
        later.delete(Instant.now().plusSeconds(60));
        assertTrue(store.get("now").isEmpty());
        assertFalse(store.exists("past"));
        assertTrue(store.exists("later"));
    }

    @Test
    void referencesResolveStoredElements() {
        Store players = runtime.store("players");
        StoreElement red = runtime.store("teams").create("red");
        StoreElement alex = players.create("alex");
        // setReference stores a single link and addReference appends to a list. The other runtime
        // resolves them by looking the ids up in the store it is given.
        References.setReference(alex, "team", red);
        References.addReference(red, "members", alex);
        References.addReference(red, "members", players.create("sam"));
        red.save();

        Store teamsElsewhere = other.store("teams");
        Store playersElsewhere = other.store("players");
        StoreElement alexElsewhere = other.element("players:alex");
        assertEquals("red", References.getReference(alexElsewhere, "team", teamsElsewhere).orElseThrow().id());
        StoreElement redElsewhere = teamsElsewhere.get("red").orElseThrow();
        assertEquals(List.of(alexElsewhere, playersElsewhere.get("sam").orElseThrow()),
                References.getReferences(redElsewhere, "members", playersElsewhere));

        players.delete("alex");
        // With alex deleted, getReferences skips the missing element and returns only sam.
        assertEquals(List.of("sam"), ids(References.getReferences(redElsewhere, "members", playersElsewhere)));
    }
}
