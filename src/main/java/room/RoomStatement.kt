/*
 * Builds a new statement on every acquire and keeps the bound strings in an array sized by
 * argCount.
 */
package room

/** A SQL query with its string arguments, bound 1-based. */
class RoomStatement private constructor(val sql: String, argCount: Int) {
    val args = arrayOfNulls<String>(argCount)

    fun bindString(index: Int, value: String) {
        // Index 1 goes to args[0]; an index of 0, or one past argCount, throws
        // ArrayIndexOutOfBoundsException.
        args[index - 1] = value
    }

    /** Drops the bound values. */
    fun release() = args.fill(null)

    companion object {
        fun acquire(argCount: Int, sql: String) = RoomStatement(sql, argCount)
    }
}
