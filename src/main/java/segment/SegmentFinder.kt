/*
 * Declares word-boundary queries, and wraps a word BreakIterator over a copy of the text together
 * with an offset range check.
 */
package segment

import java.text.BreakIterator

/** Finds word starts and ends around an offset; -1 when there is none. */
interface SegmentFinder {
    fun nextWordStart(offset: Int): Int
    fun previousWordEnd(offset: Int): Int
    fun previousWordStart(offset: Int): Int
    fun nextWordEnd(offset: Int): Int
}

/** A word BreakIterator over [text]. */
class BreakIteratorWrapper(private val text: CharSequence) {
    /**
     * The iterator works on a String copy, so later edits to mutable text are not seen.
     */
    val iterator: BreakIterator = BreakIterator.getWordInstance().also { it.setText(text.toString()) }

    fun checkOffset(offset: Int) {
        // Both ends count as valid: for "abc", offsets 0 through 3 pass and 4 throws
        // IllegalArgumentException.
        require(offset in 0..text.length) { "Invalid offset: $offset. Valid range is [0, ${text.length}]" }
    }
}
