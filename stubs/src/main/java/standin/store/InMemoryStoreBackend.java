/* Stand-in for the store server (not to be had here): keeps the store in memory, shared by every backend of this JVM. */
package standin.store;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.burt.jmespath.Expression;
import io.burt.jmespath.gson.GsonRuntime;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

import studio.o7.megalodon.store.StoreBackend;
import studio.o7.megalodon.store.StoreUpdate;
import studio.o7.megalodon.store.Subscription;

/**
 * One client of the in-memory store server: entries are sorted by key and carry a revision, which
 * a put must raise (a put without one raises it by one); listeners are told on the server's thread.
 */
public final class InMemoryStoreBackend implements StoreBackend {

    private static final Map<String, Entry> ENTRIES = new TreeMap<>();
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final GsonRuntime JMESPATH = new GsonRuntime();
    private static final ScheduledExecutorService SERVER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Store server");
        thread.setDaemon(true);
        return thread;
    });

    private volatile boolean closed;

    @Override
    public @Nullable JsonObject get(String key) {
        synchronized (ENTRIES) {
            Entry entry = open().get(key);
            return entry == null ? null : entry.view();
        }
    }

    @Override
    public void put(String key, JsonObject object) {
        synchronized (ENTRIES) {
            Entry old = open().get(key);
            long stored = old == null ? 0 : old.revision();
            long revision = object.has("revision") ? object.get("revision").getAsLong() : stored + 1;
            if (revision <= stored) {
                throw new IllegalStateException("Stale revision " + revision + " of `" + key + "`, the store has " + stored);
            }
            Entry entry = new Entry(object.deepCopy(), revision, old == null ? null : old.expiresAt());
            ENTRIES.put(key, entry);
            publish(key, entry.view());
        }
    }

    @Override
    public void delete(String key, Instant at) {
        open();
        if (at.isAfter(Instant.now())) {
            SERVER.schedule(() -> remove(key), at.toEpochMilli() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        } else {
            remove(key);
        }
    }

    @Override
    public void delete(String key) {
        delete(key, Instant.now());
    }

    @Override
    public void expire(String key, Instant at) {
        synchronized (ENTRIES) {
            open().computeIfPresent(key, (k, entry) -> new Entry(entry.object(), entry.revision(), at));
        }
    }

    @Override
    public void expire(String key) {
        expire(key, Instant.now());
    }

    @Override
    public QueryResult query(QueryRequest request) {
        if (request.page() < 1 || request.pageSize() < 1) {
            throw new IllegalArgumentException("Pages count from 1 and hold at least one entry");
        }
        Pattern pattern = glob(request.keyPattern());
        Expression<JsonElement> filter = request.dataFilter() == null ? null : JMESPATH.compile(request.dataFilter());
        List<StoreEntry> matches;
        synchronized (ENTRIES) {
            matches = open().entrySet().stream()
                    .filter(e -> pattern.matcher(e.getKey()).matches() && (request.includeExpired() || !e.getValue().expired()))
                    .map(e -> {
                        JsonObject view = e.getValue().view();
                        return new StoreEntry(e.getKey(), view, view.has("id") ? view.get("id").getAsString() : null, e.getValue().revision());
                    })
                    .filter(e -> filter == null || JMESPATH.isTruthy(filter.search(e.object())))
                    .toList();
        }
        long size = request.pageSize();
        int from = (int) Math.min((request.page() - 1) * size, matches.size());
        int to = (int) Math.min(from + size, matches.size());
        int pages = (int) ((matches.size() + size - 1) / size);
        return new QueryResult(matches.subList(from, to), new PageInfo(request.page(), request.pageSize(), pages,
                matches.size(), request.page() < pages, request.page() > 1));
    }

    @Override
    public Subscription subscribe(List<String> keyPatterns, Consumer<StoreUpdate> listener) {
        open();
        Listener subscription = new Listener(this, keyPatterns.stream().map(InMemoryStoreBackend::glob).toList(), listener);
        LISTENERS.add(subscription);
        return () -> LISTENERS.remove(subscription);
    }

    @Override
    public void shutdown() {
        closed = true;
        LISTENERS.removeIf(listener -> listener.owner() == this);
    }

    private Map<String, Entry> open() {
        if (closed) {
            throw new IllegalStateException("This store backend is shut down");
        }
        return ENTRIES;
    }

    private static void remove(String key) {
        synchronized (ENTRIES) {
            if (ENTRIES.remove(key) != null) {
                publish(key, null);
            }
        }
    }

    private static void publish(String key, @Nullable JsonObject data) {
        int split = key.indexOf(':');
        StoreUpdate update = new StoreUpdate(key, key.substring(0, Math.max(split, 0)), key.substring(split + 1), data, data == null);
        LISTENERS.stream()
                .filter(listener -> listener.patterns().stream().anyMatch(pattern -> pattern.matcher(key).matches()))
                .forEach(listener -> SERVER.execute(() -> listener.listener().accept(update)));
    }

    /**
     * {@code *} matches any run of characters, {@code ?} any one.
     */
    private static Pattern glob(String glob) {
        StringBuilder regex = new StringBuilder();
        for (String part : glob.split("((?<=[*?])|(?=[*?]))")) {
            regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
        }
        return Pattern.compile(regex.toString());
    }

    private record Entry(JsonObject object, long revision, @Nullable Instant expiresAt) {

        boolean expired() {
            return expiresAt != null && !expiresAt.isAfter(Instant.now());
        }

        JsonObject view() {
            JsonObject view = object.deepCopy();
            view.addProperty("revision", revision);
            if (expiresAt != null) {
                view.addProperty("expiresAt", expiresAt.toEpochMilli());
            }
            return view;
        }
    }

    private record Listener(InMemoryStoreBackend owner, List<Pattern> patterns, Consumer<StoreUpdate> listener) {
    }
}
