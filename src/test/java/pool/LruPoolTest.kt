/*
 * Checks that MultiHandler(8) groups values by CacheKey, keeps the groups in least-recently-used
 * order and returns a duplicate key to the key pool.
 */
package pool

import android.graphics.Bitmap
import app.taxi.support.MultiHandler
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LruPoolTest {
    @Test
    fun groupsKeepLruOrderAndReleaseDuplicateKeys() {
        val cfg = Bitmap.Config.ARGB_8888
        val mh = MultiHandler(8)
        mh.putInCache(CacheKey.obtain(100, cfg), "x")
        val dup = CacheKey.obtain(100, cfg)
        mh.putInCache(dup, "y")
        // The duplicate went back to the pool on put, so the next obtain reuses that same object.
        assertSame(dup, CacheKey.obtain(300, cfg))
        mh.putInCache(CacheKey.obtain(200, cfg), "z")
        assertEquals("GroupedLinkedMap( {[100](ARGB_8888):2}, {[200](ARGB_8888):1} )", mh.toString())

        assertEquals("z", mh.getCachedValue(CacheKey.obtain(200, cfg)))
        assertEquals("GroupedLinkedMap( {[200](ARGB_8888):0}, {[100](ARGB_8888):2} )", mh.toString())
        // Group 100 is now the oldest, and it gives up its newest value first.
        assertEquals("y", mh.evictOldest())
        assertEquals("x", mh.evictOldest())
        assertNull(mh.evictOldest())
        assertEquals("GroupedLinkedMap(  )", mh.toString())
    }
}
