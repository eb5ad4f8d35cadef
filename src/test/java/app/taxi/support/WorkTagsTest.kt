/*
 * Seeds WorkTag rows with raw SQL and checks that a spec id reads back only its own tags.
 */
package app.taxi.support

import androidx.work.impl.WorkDatabase_Impl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkTagsTest {
    @Test
    fun tagsComeBackOnlyForTheirSpec() {
        val db = WorkDatabase_Impl()
        for ((tag, spec) in listOf("a" to "s1", "b" to "s1", "a" to "s2", "c" to "s2")) {
            db.database.execSQL("INSERT INTO WorkTag VALUES(?, ?)", arrayOf(tag, spec))
        }
        val handler = MultiHandler(db)
        assertEquals(listOf("a", "b"), handler.getTagsForWorkSpec("s1").sorted())
        // An id carrying quotes and an OR clause matches no row, so it is compared as one whole
        // value.
        assertEquals(emptyList<String>(), handler.getTagsForWorkSpec("x' OR '1'='1"))
        db.database.close()
    }
}
