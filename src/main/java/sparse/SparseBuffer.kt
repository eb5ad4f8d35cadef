/*
 * Plain data carriers: a fixed capacity, and a cursor whose key and value arrays start as the
 * shared empty arrays in SparseDefaults until they are replaced.
 */
package sparse

/** Room for [capacity] entries. */
class SparseBuffer(@JvmField val capacity: Int)

/** Parallel sorted keys and values; the first [size] are in use. */
class SparseCursor {
    @JvmField
    var keys = SparseDefaults.EMPTY_KEYS

    @JvmField
    var values = SparseDefaults.EMPTY_VALUES

    @JvmField
    var size = 0
}

object SparseDefaults {
    @JvmField
    val EMPTY_KEYS = IntArray(0)

    @JvmField
    val EMPTY_VALUES = arrayOfNulls<Any>(0)
}
