/*
 * Forms one node of the code-point tree that EmojiMatcher walks from its root.
 */
package emoji;

import android.util.SparseArray;

/** A node of the emoji tree: children by next code point (null for none), and the emoji that ends here, if any. */
public class EmojiNode {
    public SparseArray<EmojiNode> children;
    public EmojiMetadata metadata;
}
