package studio.o7.megalodon.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ReferenceCacheTest {

    @Test
    void gcPurgesCollectedValuesAndRunsTheirCallback() throws InterruptedException {
        ReferenceCache<String, Object> cache = new ReferenceCache<>();
        AtomicInteger purged = new AtomicInteger();
        Object kept = cache.cache("kept", new Object(), () -> purged.addAndGet(100));
        cache.cache("dropped", new Object(), purged::incrementAndGet);
        for (int i = 0; i < 50 && purged.get() == 0; i++) {
            System.gc();
            Thread.sleep(20);
            cache.gc();
        }
        assertEquals(1, purged.get());
        assertFalse(cache.cached("dropped").isPresent());
        assertTrue(cache.cached("kept").isPresent());
        assertEquals(List.of(kept), List.copyOf(cache.referencedValues()));
    }
}
