/*
 * Checks that the cache keeps a value only while something else holds it. Values no local variable
 * keeps are collected, and purging their entry runs their callback once. An entry cached again
 * under a collected key survives the next purge.
 */
package studio.o7.megalodon.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ReferenceCacheTest {

    @Test
    void gcPurgesCollectedValuesAndRunsTheirCallback() throws InterruptedException {
        ReferenceCache<String, Object> cache = new ReferenceCache<>();
        AtomicInteger purged = new AtomicInteger();
        Object kept = cache.cache("kept", new Object(), () -> purged.addAndGet(100));
        cache.cache("dropped", new Object(), purged::incrementAndGet);
        cache.cache("again", new Object(), purged::incrementAndGet);
        // Collected, then cached anew before the next gc(): the new value stays.
        for (int i = 0; i < 50 && cache.cached("again").isPresent(); i++) {
            System.gc();
            Thread.sleep(20);
        }
        Object again = cache.cache("again", new Object(), () -> purged.addAndGet(100));
        // Expect exactly 2, one from dropped and one from the first again value; the +100
        // callbacks belong to values still held by kept and again and must never run.
        for (int i = 0; i < 50 && purged.get() < 2; i++) {
            System.gc();
            Thread.sleep(20);
            cache.gc();
        }
        assertEquals(2, purged.get());
        assertFalse(cache.cached("dropped").isPresent());
        assertTrue(cache.cached("kept").isPresent());
        assertSame(again, cache.cached("again").get());
        assertEquals(Set.of(kept, again), Set.copyOf(cache.referencedValues()));
    }
}
