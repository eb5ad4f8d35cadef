/*
 * Parses XML resources into constraint sets with MultiHandler.loadConstraintSet and checks what
 * lands in the shared SparseArray, keyed by set id.
 */
package constraint

import android.content.Context
import android.content.res.XmlResourceParser
import android.util.SparseArray
import app.taxi.support.MultiHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ph.lugan.user.R

@RunWith(RobolectricTestRunner::class)
class ConstraintSetHolderTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val sets = SparseArray<ConstraintSetHolder>()

    private fun load(xml: Int) {
        val parser: XmlResourceParser = ctx.resources.getXml(xml)
        // Skips ahead to the first start tag, where loading begins.
        while (parser.next() != XmlResourceParser.START_TAG) Unit
        MultiHandler(0, null, sets, true).loadConstraintSet(ctx, parser)
    }

    @Test
    fun storesTheSetUnderItsIdWithItsEntries() {
        load(R.xml.chat_constraints)
        val entries = sets.get(R.id.chat_set).constraints
        val title = entries[R.id.chat_title]!!
        assertEquals(R.id.chat_title, title.viewId)
        // Layout and property values are kept as strings, for example 100.0px for the width and
        // 0.5 for alpha.
        assertEquals("100.0px", title.layout.values["layout_width"])
        assertEquals("0.5", title.propertySet.values["alpha"])
        assertEquals(mapOf("text" to "Hi"), title.customAttributes)
        assertTrue(entries[R.id.chat_guide]!!.layout.isGuideline)
    }

    @Test
    fun propertySetOutsideAConstraintFailsWithTheLine() {
        val e = runCatching { load(R.xml.chat_stray) }.exceptionOrNull()!!
        // The parser's current line, 5, follows the message after a space.
        assertEquals("XML parser error must be within a Constraint 5", e.message)
    }
}
