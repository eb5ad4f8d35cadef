package pool

import android.graphics.Bitmap

// A bitmap size and config. Keys come from a small pool; release() hands one back for reuse.
class CacheKey private constructor() {
    var size = 0
        private set
    var config: Bitmap.Config? = null
        private set

    fun release() {
        // At most 20 keys are kept for reuse and any further released key is dropped; a released
        // key must not be used again, because obtain may hand it out with new values.
        if (pool.size < MAX_POOL) pool.addLast(this)
    }

    /**
     * Equality uses the values only, so a pooled key with the same size and config matches as a
     * map key.
     */
    override fun equals(other: Any?) = other is CacheKey && size == other.size && config == other.config
    override fun hashCode() = 31 * size + (config?.hashCode() ?: 0)
    override fun toString() = "[$size]($config)"

    companion object {
        private const val MAX_POOL = 20
        private val pool = ArrayDeque<CacheKey>()

        fun obtain(size: Int, config: Bitmap.Config?) =
            (pool.removeLastOrNull() ?: CacheKey()).also { it.size = size; it.config = config }
    }
}
