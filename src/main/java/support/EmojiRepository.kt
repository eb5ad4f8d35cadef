/*
 * Builds a code-point trie from a map of emoji strings, so a search can step from the root one
 * node per code point and stop wherever metadata is set.
 */
package support

import android.util.SparseArray
import emoji.EmojiMetadata
import emoji.EmojiNode

/** The emoji tree: one node per code point of each emoji, the last one holding its metadata. */
class EmojiRepository(emojis: Map<String, EmojiMetadata>) {
    val root = EmojiNode()

    init {
        for ((text, metadata) in emojis) {
            var node = root
            for (codePoint in text.codePoints()) {
                // Child maps are made only when a node first gets a child, so leaf nodes keep null
                // children.
                val children = node.children ?: SparseArray<EmojiNode>().also { node.children = it }
                node = children.get(codePoint) ?: EmojiNode().also { children.put(codePoint, it) }
            }
            node.metadata = metadata
        }
    }
}
