/*
 * Scans just the text that was inserted into an edit field for emojis and puts a span on each one
 * found. DynamicLayoutHelper only keeps shared static fields: an instance, a lock and a change
 * watcher class.
 */
package editing

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.chat.ChatHolder
import emoji.EmojiSpanCallback

/** Marks the emojis typed into [editText] through the shared matcher ChatHolder.instance, when set. */
class TextWatcherAdapter(private val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val holder = ChatHolder.instance ?: return
        // Pure deletions (count 0) are not scanned; pasting 3 characters at offset 5 scans offsets
        // 5 to 8.
        if (count > 0) {
            // The spans go on the field's own Editable, not on the s passed in.
            val text = editText.text
            holder.findEmojis(text, start, start + count, Int.MAX_VALUE, true, EmojiSpanCallback(text))
        }
    }

    override fun afterTextChanged(s: Editable) {}
}

/** The editable factory MultiHandler installs once for every emoji text field. */
class DynamicLayoutHelper : Editable.Factory() {
    companion object {
        @JvmField
        var instance: DynamicLayoutHelper? = null
        val lock = Any()
        /** DynamicLayout's change watcher class, when it can be loaded. */
        var watcherClass: Class<*>? = null
    }
}
