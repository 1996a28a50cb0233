package mobi.ixtevan.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.framework.Foo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The three cache policies, and how Cacher (through Foo.Cache) applies them to stored entries.
 */
@RunWith(RobolectricTestRunner.class)
public class CacherTest {

    @Test
    public void policiesDecideFreshnessAndMissOrStaleReadsAsNull() throws Exception {
        // Boundaries, with created at 1000 and last access at 5000: age must be strictly less
        // than the limit, last access may be exactly the limit ago.
        Meta meta = new Resource("k", "loc", 1, 5000, 1000);
        assertTrue(Policy.Factory.AlwaysUseCache().canUse(meta, Long.MAX_VALUE));
        assertTrue(Policy.Factory.UseCacheWhenAgeLessThan(100).canUse(meta, 1099));
        assertFalse(Policy.Factory.UseCacheWhenAgeLessThan(100).canUse(meta, 1100));
        assertTrue(Policy.Factory.UseCacheWhenLastAccessNotOlderThan(100).canUse(meta, 5100));
        assertFalse(Policy.Factory.UseCacheWhenLastAccessNotOlderThan(100).canUse(meta, 5101));

        // Stored entries: a miss is null, and so is an entry the policy rejects.
        assertNull(Foo.Cache.getString("missing"));
        assertTrue(Foo.Cache.string("s", "value"));
        assertTrue(Foo.Cache.object("o", new ArrayList<>(List.of(1, 2))));
        assertEquals("value", Foo.Cache.getString("s"));
        assertEquals(List.of(1, 2), Foo.Cache.getObject("o"));
        assertEquals("value", Foo.Cache.getStringFresherThan("s", 60_000));
        assertNull("an age is never below 0", Foo.Cache.getStringFresherThan("s", 0));
        assertNull(Foo.Cache.getObjectFresherThan("o", 0));
        assertNull(Foo.Cache.getObjectAccessedWithin("o", -1));
        assertNull("an object is not a string", Foo.Cache.getString("o"));

        // Only a served read counts as an access: rejected reads leave the entry stale, a served
        // one makes it fresh again.
        Thread.sleep(400);
        assertNull(Foo.Cache.getStringFresherThan("s", 0));
        assertNull(Foo.Cache.getStringAccessedWithin("s", 200));
        assertEquals("value", Foo.Cache.getString("s"));
        assertEquals("value", Foo.Cache.getStringAccessedWithin("s", 200));

        // Storing null removes the entry.
        assertTrue(Foo.Cache.string("s", null));
        assertNull(Foo.Cache.getString("s"));
    }
}
