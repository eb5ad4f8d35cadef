/*
 * Keeps parallel arrays of ids and values; with() returns copies of both with one entry appended
 * and leaves the original as it was.
 */
package runtime

/** Values keyed by thread id; [values] may be updated in place, a new id needs [with]. */
class ThreadValueMap(private val ids: LongArray, @JvmField val values: Array<Any?>) {
    /**
     * Gives -1 when the id is absent.
     */
    fun indexOf(id: Long): Int = ids.indexOf(id)

    fun with(value: Any?, id: Long) = ThreadValueMap(ids + id, values + value)
}

object ThreadValueMaps {
    @JvmField
    val EMPTY = ThreadValueMap(LongArray(0), arrayOf())
}
