/*
 * Stores each emoji's default-style flag and SDK version in a hand-built 18-byte flatbuffer table,
 * read back through EmojiTable. EmojiMatcher holds the cursor, state and counters that
 * ChatHolder.findEmojis advances through an EmojiNode tree. Each match goes to an
 * EmojiMatcherCallback, whose return value decides whether the scan continues. EmojiSpanCallback
 * spans every match. EmojiPrefetchCallback flags just one exact match and then stops.
 */
package emoji

import android.graphics.Paint
import android.text.Spannable
import android.text.Spanned
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A flatbuffer table: [buffer] holds it at [position], its vtable before it. */
class EmojiTable(val buffer: ByteBuffer, val position: Int) {
    /** The field's offset inside the table, from its vtable entry; 0 when the field is absent. */
    fun offset(vtableOffset: Int): Int {
        // The table's first int is the distance back to its vtable; here 10 - 10 puts the vtable
        // at 0.
        val vtable = position - buffer.getInt(position)
        // The vtable's first short is its size, so an offset at or past it is absent: offset(6)
        // reads 4 and offset(10) gives 0.
        return if (vtableOffset < buffer.getShort(vtable)) buffer.getShort(vtable + vtableOffset).toInt() else 0
    }
}

/** An emoji's data as a flatbuffer table: vtable offset 6 default-emoji (byte), 8 SDK added (short). */
class EmojiMetadata(defaultEmoji: Boolean, sdkAdded: Int) {
    /** 1: no glyph, 2: has a glyph (both cached by ChatHolder.hasGlyph), 4: excluded. */
    var flags = 0
    private val table: EmojiTable

    init {
        // vtable (size 10, table size 8, field offsets 0, 4, 6), then the table at 10.
        val b = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN)
        b.putShort(10).putShort(8).putShort(0).putShort(4).putShort(6)
        // The table's int 10 points back to the vtable, and the zero pad byte places the short at
        // 16; an sdkAdded above 32767 wraps when it is stored as a short.
        b.putInt(10).put(if (defaultEmoji) 1 else 0).put(0).putShort(sdkAdded.toShort())
        table = EmojiTable(b, 10)
    }

    fun getTable() = table

    fun isDefaultEmoji(): Boolean {
        val o = table.offset(6)
        // For offset 6 this reads byte 10 + 4 = 14, the default-emoji byte.
        return o != 0 && table.buffer.get(o + table.position).toInt() != 0
    }
}

/** The walk state ChatHolder.findEmojis drives over the tree from [root]. */
class EmojiMatcher(private val root: EmojiNode) {
    var currentNode = root
    var flushNode = root
    var state = 1
    var matchCount = 0
    var lastCodePoint = 0

    /**
     * lastCodePoint and flushNode keep their values across a reset.
     */
    fun reset() {
        state = 1
        currentNode = root
        matchCount = 0
    }

    /** A single code point shows as an emoji if it is one by default or was followed by U+FE0F. */
    fun isEmojiStyle() = currentNode.metadata.isDefaultEmoji() || lastCodePoint == 0xFE0F
}

/** The caller's receiver of matches: return false to stop the scan. */
interface EmojiMatcherCallback {
    fun handleEmoji(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata): Boolean
    fun getResult(): Any?
}

/** Marks the match that is exactly [text] at [start] as excluded (flag 4) and stops. */
class EmojiPrefetchCallback(private val text: String, private val start: Int) : EmojiMatcherCallback {
    override fun handleEmoji(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata): Boolean {
        // Comparing the exact substring means that a longer or shorter match at the same start
        // lets the scan go on.
        if (start != this.start || sequence.subSequence(start, end).toString() != text) return true
        // OR keeps the glyph bits 1 and 2 that were already set.
        metadata.flags = metadata.flags or 4
        return false
    }

    override fun getResult(): Any? = this
}

/** Marks every match in [text] with a [ClickableSpanMarker]. */
class EmojiSpanCallback(private val text: Spannable) : EmojiMatcherCallback {
    override fun handleEmoji(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata): Boolean {
        // Each match gets a new span, and returning true lets the scan run to the end of its
        // range.
        text.setSpan(ClickableSpanMarker(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return true
    }

    override fun getResult(): Any? = text
}

/** Marks an emoji in an editable text, so a delete key removes it whole. */
class ClickableSpanMarker

/** The paint asked whether an emoji can be drawn. */
class EmojiPaintHelper(val paint: Paint) {
    /**
     * A ThreadLocal without an initial value gives null, so each thread has to create its own
     * builder on first use.
     */
    companion object {
        /** One builder per thread for the text handed to the paint. */
        val BUILDER = ThreadLocal<StringBuilder>()
    }
}
