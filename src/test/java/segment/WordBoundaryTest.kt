/*
 * Checks MultiHandler as a SegmentFinder over "ab  cd", whose two words span offsets 0–2 and 4–6.
 */
package segment

import app.taxi.support.MultiHandler
import org.junit.Assert.*
import org.junit.Test

class WordBoundaryTest {
    private val f: SegmentFinder = MultiHandler(1, "ab  cd", BreakIteratorWrapper("ab  cd"), true)

    @Test
    fun findsWordStartsAndEndsBothWays() {
        val found = listOf(f.nextWordStart(0), f.nextWordStart(4), f.nextWordEnd(2), f.nextWordEnd(0),
            f.previousWordStart(6), f.previousWordStart(2), f.previousWordEnd(6), f.previousWordEnd(2))
        // For example, nextWordStart(4) is -1 because no word starts after 4, and
        // previousWordEnd(2) is -1 because no word ends before 2.
        assertEquals(listOf(4, -1, 6, 2, 4, 0, 2, -1), found)
    }

    @Test
    fun rejectsOffsetOutsideText() {
        for (find in listOf({ f.nextWordStart(7) }, { f.previousWordEnd(-1) })) {
            val e = assertThrows(IllegalArgumentException::class.java) { find() }
            assertTrue(e.message!!.startsWith("Invalid offset"))
        }
    }
}
