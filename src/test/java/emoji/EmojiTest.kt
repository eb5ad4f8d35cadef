/*
 * Tests ChatHolder's emoji search over an EmojiRepository tree, the check on whether a paint can
 * already draw an emoji, and whole-span deletion of emojis typed into an EditText. The paint
 * records each string it is asked about and draws only the smiley, so tests can count lookups.
 * ChatHolder.instance is set only by the EditText test and is reset after every test.
 */
package emoji

import android.graphics.Paint
import android.view.KeyEvent
import android.widget.EditText
import app.chat.ChatHolder
import app.taxi.support.MultiHandler
import common.Holder
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.EmojiRepository

@RunWith(RobolectricTestRunner::class)
class EmojiTest {
    private val smile = EmojiMetadata(true, 1)
    private val flag = EmojiMetadata(false, 1)
    private val heart = EmojiMetadata(false, 1) // text style without U+FE0F
    private val asked = mutableListOf<String>()
    private val paint = object : Paint() {
        // add always returns true for a list, so every string is recorded and only the smiley
        // answers true.
        override fun hasGlyph(string: String) = asked.add(string) && string == "😀"
    }
    private val holder = ChatHolder(
        EmojiRepository(mapOf("😀" to smile, "🇵🇭" to flag, "❤" to heart)),
        Holder(0), EmojiPaintHelper(paint), setOf(intArrayOf(0x1F600))
    )

    @After
    fun clear() {
        ChatHolder.instance = null
    }

    /**
     * Collects start-end pairs; handleEmoji returns false once stopAfter pairs are found, and that
     * ends the search.
     */
    private fun find(text: String, max: Int = 9, stopAfter: Int = 9, replaceAll: Boolean = true): Any? {
        val found = mutableListOf<String>()
        return holder.findEmojis(text, 0, text.length, max, replaceAll, object : EmojiMatcherCallback {
            override fun handleEmoji(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata) =
                found.add("$start-$end") && found.size < stopAfter
            override fun getResult() = found
        })
    }

    @Test
    fun findsEmojisInMixedTextWithinLimits() {
        val text = "a😀b🇵🇭 ❤ ❤\uFE0F"
        // Offsets: the smiley at 1-3 and the flag at 4-8 are surrogate pairs; the bare heart at 9
        // is skipped, and the heart with U+FE0F spans 11-13.
        assertEquals(listOf("1-3", "4-8", "11-13"), find(text))
        assertEquals(listOf("1-3", "4-8"), find(text, max = 2))
        assertEquals(listOf("1-3"), find(text, stopAfter = 1))
        // A smiley followed by U+FE0E is not reported; the flag after it spans 3-7.
        assertEquals(listOf("3-7"), find("😀\uFE0E🇵🇭"))
    }

    @Test
    fun skipsDrawableEmojisAskingThePaintOnce() {
        assertEquals(4 to 0, smile.flags to flag.flags)
        // With replaceAll false, the smiley is skipped because the paint can draw it; the second
        // run asks the paint nothing new.
        repeat(2) { assertEquals(listOf("2-6"), find("😀🇵🇭", replaceAll = false)) }
        assertEquals(listOf("😀", "🇵🇭"), asked)
        // The paint's answers are kept in the flags, which move from 4 to 6 and from 0 to 1.
        assertEquals(6 to 1, smile.flags to flag.flags)
    }

    @Test
    fun typedEmojiIsDeletedWholeByOneBackspaceOrForwardDelete() {
        ChatHolder.instance = holder
        val editText = EditText(RuntimeEnvironment.getApplication())
        MultiHandler(editText)
        editText.setText("ab")
        editText.text.insert(1, "🇵🇭")
        val text = editText.text
        val span = text.getSpans(0, 6, ClickableSpanMarker::class.java).single()
        assertEquals(1 to 5, text.getSpanStart(span) to text.getSpanEnd(span))
        val backspace = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
        val shifted = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, KeyEvent.META_SHIFT_ON)
        // a modifier key, a selection, a cursor at the span's start: nothing; then the span whole
        for ((a, b, event) in listOf(Triple(5, 5, shifted), Triple(1, 5, backspace), Triple(1, 1, backspace))) {
            editText.setSelection(a, b)
            assertFalse(ChatHolder.deleteSpanAtCursor(text, event, true))
        }
        assertEquals("a🇵🇭b", text.toString())
        editText.setSelection(5)
        // With the cursor at the span's end, one backspace removes the whole 1-5 span.
        assertTrue(ChatHolder.deleteSpanAtCursor(text, backspace, true))
        assertEquals("ab", text.toString())
        // a forward delete right before the span removes it whole too
        text.insert(1, "🇵🇭")
        editText.setSelection(1)
        assertTrue(ChatHolder.deleteSpanAtCursor(text, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL), false))
        assertEquals("ab", text.toString())
    }
}
