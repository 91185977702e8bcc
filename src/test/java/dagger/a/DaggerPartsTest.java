/*
 * Unit tests for helpers in this package and for the factory ll, judged only by what comes back:
 * how often a wrapped Provider runs, whether results are the same instance, and which exceptions
 * are thrown. CountingProvider returns a new object on every call, so an assertSame between two
 * gets can pass only if the wrapped provider was not called again.
 */
package dagger.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vungle.publisher.lj;
import com.vungle.publisher.ll;

import dagger.Lazy;
import dagger.MembersInjector;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

public class DaggerPartsTest {

    private static class CountingProvider implements Provider<Object> {
        int calls;

        @Override
        public Object get() {
            calls++;
            return new Object();
        }
    }

    @Test
    public void scopedProviderCallsTheWrappedOneOnce() {
        CountingProvider counting = new CountingProvider();
        Provider<Object> scoped = b.a(counting);
        Object first = scoped.get();
        assertSame(first, scoped.get());
        assertEquals(1, counting.calls);
        // Wrapping an already wrapped provider is expected to return that same provider object,
        // not a new layer.
        assertSame(scoped, b.a(scoped));

        Lazy<Object> lazy = b.b(counting);
        assertSame(lazy.get(), lazy.get());
        // Two, not one: the count already held the scoped test's single call, and this lazy
        // wrapper adds exactly one more.
        assertEquals(2, counting.calls);
        assertSame(scoped, b.b(scoped));
    }

    @Test(expected = IllegalStateException.class)
    public void reentrantProviderReturningAnotherValueIsRejected() {
        // A one-element array lets the anonymous provider reach its own wrapper, which is assigned
        // only after the wrapper is created.
        final Provider<Object>[] self = new Provider[1];
        self[0] = b.a(new Provider<Object>() {
            boolean entered;

            @Override
            public Object get() {
                // entered limits the re-entry to one level. The inner get returns one new object
                // and the outer returns a different one, a mismatch the test expects to end in
                // IllegalStateException.
                if (!entered) {
                    entered = true;
                    self[0].get();
                }
                return new Object();
            }
        });
        self[0].get();
    }

    @Test(expected = NullPointerException.class)
    public void noOpInjectorRejectsNull() {
        d.<Object>a().injectMembers(null);
    }

    @Test
    public void factoryCreatesAndInjectsNewInstances() {
        final List<Object> injected = new ArrayList<>();
        MembersInjector<lj.a_2> injector = new MembersInjector<lj.a_2>() {
            @Override
            public void injectMembers(lj.a_2 instance) {
                injected.add(instance);
            }
        };
        Object first = ll.a(injector).get();
        Object second = ll.a(injector).get();
        assertTrue(first instanceof lj.a_2);
        // Each factory's get must build a new lj.a_2 and hand it to the injector, so there are two
        // distinct instances and two injections, with the first instance recorded first.
        assertNotSame(first, second);
        assertEquals(2, injected.size());
        assertSame(first, injected.get(0));

        String value = "x";
        // The value passed in is expected back as the same instance.
        assertSame(value, d.a(d.<String>a(), value));
    }
}
