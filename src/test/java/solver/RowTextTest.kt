/*
 * Checks the text MultiHandler gives for a matrix row: nine strengths in brackets followed by the
 * primary holder, or an empty bracket and null when no holder is set.
 */
package solver

import app.taxi.support.MultiHandler
import org.junit.Assert.assertEquals
import org.junit.Test

class RowTextTest {
    @Test
    fun rowTextWithAndWithoutHolder() {
        val mh = MultiHandler(MatrixSource())
        assertEquals("[ ] null", mh.toString())
        val holder = MatrixHolder().apply { strengths[0] = 1f; strengths[8] = 2.5f }
        mh.primary = holder
        assertEquals("[ 1.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 2.5 ] $holder", mh.toString())
    }
}
