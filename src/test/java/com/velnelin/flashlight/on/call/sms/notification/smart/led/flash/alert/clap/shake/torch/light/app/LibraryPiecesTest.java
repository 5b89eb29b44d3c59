/*
 * Plain JUnit tests with no Android runtime check that RandomSource.DEFAULT draws from the
 * per-thread Random held by the platform StorageRandom, and pin what the tests expect of l11.a and
 * o00.G3 for given inputs. The random test seeds the calling thread's Random and compares draws
 * with a fresh Random of the same seed, then checks that another thread gets its own instance.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.internal.ads.g00;
import com.google.android.gms.internal.ads.l11;
import com.google.android.gms.internal.ads.o00;
import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import util.random.RandomSource;
import util.random.StorageRandom;

/** Plain JUnit: these pieces need no Android. */
public class LibraryPiecesTest {

    @Test
    public void defaultDrawsFromThePlatformSourceOneRandomPerThread() throws Exception {
        // The test takes the instance from getInstance to be a StorageRandom; the cast throws
        // otherwise.
        StorageRandom platform = (StorageRandom) RandomSource.getInstance();
        // Seeding the current thread's Random with 42 and drawing from Random(42) in the same
        // order shows that DEFAULT's nextInt and nextIntBounded(7) match nextInt() and nextInt(7).
        platform.getRandom().setSeed(42);
        Random expected = new Random(42);
        assertEquals(expected.nextInt(), RandomSource.DEFAULT.nextInt());
        assertEquals(expected.nextInt(7), RandomSource.DEFAULT.nextIntBounded(7));
        // Fifty bounded draws must each lie in 0 to 2.
        for (int i = 0; i < 50; i++) {
            int drawn = RandomSource.DEFAULT.nextIntBounded(3);
            assertTrue(drawn >= 0 && drawn < 3);
        }

        // The same thread always gets the same Random, while the thread started below gets a
        // different object.
        assertSame(platform.getRandom(), platform.getRandom());
        Random[] other = new Random[1];
        Thread thread = new Thread(() -> other[0] = platform.getRandom());
        thread.start();
        thread.join();
        assertNotSame(platform.getRandom(), other[0]);
    }

    @Test
    public void l11ReportsTheThrowableAndReturnsADoneFuture() throws Exception {
        List<Throwable> reported = new ArrayList<>();
        // The constructor argument is a callback that collects every Throwable passed to it.
        l11 step = new l11(reported::add);
        IllegalStateException error = new IllegalStateException("load failed");
        ListenableFuture future = step.a(error);
        assertEquals(1, reported.size());
        assertSame(error, reported.get(0));
        assertTrue(future.isDone());
        assertNull(future.get());

        // A non-throwable argument throws ClassCastException, and the reported list keeps its
        // single entry.
        try {
            step.a("not a throwable");
            throw new AssertionError("expected ClassCastException");
        } catch (ClassCastException expectedFailure) {
            assertEquals(1, reported.size());
        }
    }

    @Test
    public void o00HandsItsListenerAWrapperOfTheDelegate() {
        List<g00> received = new ArrayList<>();
        // An empty anonymous subclass gives a unique object whose identity can be checked after
        // the call.
        com.google.android.gms.internal.ads.f00 delegate = new com.google.android.gms.internal.ads.f00() {
        };
        new o00(received::add).G3(delegate);
        assertEquals(1, received.size());
        // Field a of the received object must be the very delegate passed in.
        assertSame(delegate, received.get(0).a);
    }
}
