/*
 * Describes a layout node with its owner, pending flags, modifier chain and child vector, plus
 * helpers that order nodes by depth, pop node stacks and create depth maps. A node counts as
 * attached exactly while owner is non-null.
 */
package node

import collection.MutableNodeVector
import java.util.TreeSet
import modifier.NodeBase

// Caller's: the owner a node is attached to.
fun interface Owner {
    fun applyChanges()
}

class NodeState {
    var state = 5 // 5 = idle
    var measurePending = false
    var layoutPending = false
}

class NodeChain(var head: NodeBase)

class LayoutNode {
    var depth = 0
    var owner: Owner? = null
    val nodeState = NodeState()
    var isDeactivated = false
    var placed = false
    var needsOnPositionedDispatch = false
    val nodes = NodeChain(NodeBase())
    /**
     * The backing array's element type is LayoutNode, so adding anything other than a LayoutNode
     * or null throws ArrayStoreException.
     */
    private val children = MutableNodeVector(arrayOfNulls<LayoutNode>(16))

    fun isAttached() = owner != null
    fun isPlaced() = placed
    fun children() = children
    fun removeAll() {
        // Only size is reset; the array keeps its old references until they are overwritten.
        children.size = 0
    }
}

// Orders nodes by depth, then identity; kind selects nothing else.
class NodeComparator(@Suppress("UNUSED_PARAMETER") kind: Int) : Comparator<LayoutNode> {
    override fun compare(a: LayoutNode, b: LayoutNode): Int {
        val c = a.depth.compareTo(b.depth)
        // Depths 2 and 3 order by depth alone, and only equal depths fall back to identity hash
        // codes; a node's depth must not change while it sits in a DepthSortedSet.
        return if (c != 0) c else System.identityHashCode(a).compareTo(System.identityHashCode(b))
    }
}

class DepthSortedSet(comparator: Comparator<LayoutNode>) : TreeSet<LayoutNode>(comparator)

// A node that hands its work to a chain of delegates (linked through child).
open class AggregateNode(kindSet: Int) : NodeBase(kindSet) {
    var delegate: NodeBase? = null
}

interface PointerInputNode {
    fun onPositioned(coordinator: Any)
}

object NodeChainUtils {
    fun requireCoordinator(node: NodeBase, @Suppress("UNUSED_PARAMETER") kind: Int): Any =
        checkNotNull(node.coordinator) { "node has no coordinator" }

    // Takes the last node off the stack; null when there is none.
    fun pop(stack: MutableNodeVector?): NodeBase? =
        if (stack == null || stack.size == 0) null else stack.content[--stack.size] as NodeBase
}

object MutabilityPolicy {
    // Initializer of the lazy depth map that MultiHandler's default types keep beside their node set.
    val DEFAULT: () -> MutableMap<LayoutNode, Int> = { HashMap() }
}
