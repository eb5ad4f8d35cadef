/*
 * Tests three layout helpers: a depth-sorted set of attached nodes, the on-positioned dispatch
 * over a tree's modifier nodes, and a ChatHolder applier with a push/pop stack over a root. The
 * helpers make attached, placed nodes that want dispatch, pointer nodes that record their
 * coordinator when positioned, and aggregates whose delegates are linked as a child chain.
 */
package node

import app.chat.ChatHolder
import app.taxi.support.MultiHandler
import modifier.NodeBase
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LayoutNodeTest {
    private val owner = Owner {}
    private val seen = mutableListOf<Any>()

    private fun node(depth: Int = 0, head: NodeBase = NodeBase()) = LayoutNode().apply {
        this.depth = depth; owner = this@LayoutNodeTest.owner; placed = true
        nodes.head = head; needsOnPositionedDispatch = true
    }

    private fun pointer(name: String) = object : NodeBase(0x100), PointerInputNode {
        override fun onPositioned(coordinator: Any) { seen += coordinator }
    }.apply { coordinator = name }

    private fun chain(vararg n: NodeBase): NodeBase {
        for (i in 1 until n.size) n[i - 1].child = n[i]
        return n[0]
    }

    private fun aggregate(vararg delegates: NodeBase) = AggregateNode(0x100).apply { delegate = chain(*delegates) }

    @Test
    fun depthSortedSetOrdersByDepthAndRefusesUnattached() {
        val mh = MultiHandler(2)
        val deep = node(2); val top = node(0); val mid1 = node(1); val mid2 = node(1)
        listOf(deep, top, mid1, mid2).forEach(mh::addNode)
        // Nodes of equal depth are ordered by identity hash code, so the expected order is
        // computed the same way.
        val mids = listOf(mid1, mid2).sortedBy { System.identityHashCode(it) }
        assertEquals((listOf(top) + mids + deep).toString(), mh.toString())
        assertTrue(mh.removeNode(mid1))
        // Removing a node that is not in the set returns false.
        assertFalse(mh.removeNode(mid1))
        assertEquals(listOf(top, mid2, deep).toString(), mh.toString())

        val loose = LayoutNode()
        // A node without an owner throws and logs in both add and remove, and leaves the set as it
        // was.
        assertThrows(NullPointerException::class.java) { mh.addNode(loose) }
        assertThrows(NullPointerException::class.java) { mh.removeNode(loose) }
        assertTrue(ShadowLog.getLogs().any { it.msg == "DepthSortedSet.add called on an unattached node" })
        assertEquals(listOf(top, mid2, deep).toString(), mh.toString())
    }

    @Test
    fun positionedDispatchReachesWantingNodesOfIdleTree() {
        val root = node(head = chain(NodeBase(), aggregate(NodeBase(), pointer("one")),
            aggregate(pointer("two"), pointer("three"))))
        val pending = node(1, pointer("pending")).apply { nodeState.measurePending = true }
        val leaf = node(1, pointer("leaf"))
        root.children().add(pending)
        root.children().add(leaf)
        MultiHandler.syncModifierNodes(root)
        // Trace: an aggregate reports its delegates last first, so three comes before two;
        // pending, still awaiting measure, is skipped, and leaf follows.
        assertEquals(listOf("one", "three", "two", "leaf"), seen)
        // Every node's flag is cleared, including pending's, even though it was skipped.
        assertFalse(root.needsOnPositionedDispatch || pending.needsOnPositionedDispatch || leaf.needsOnPositionedDispatch)
    }

    @Test
    fun applierPushPopResetCancel() {
        var applied = 0
        val root = LayoutNode().apply { owner = Owner { applied++ }; children().add(LayoutNode()) }
        val ch = ChatHolder(root)
        ch.push("a"); ch.push("b")
        // tertiary is the current node, the top of the stack.
        assertEquals("b", ch.tertiary)
        ch.pop()
        assertEquals("a", ch.tertiary)
        ch.pop()
        assertSame(root, ch.tertiary)
        // Popping past the root throws and logs empty stack.
        assertThrows(NullPointerException::class.java) { ch.pop() }
        assertTrue(ShadowLog.getLogs().any { it.msg == "empty stack" })

        ch.push("c")
        ch.reset()
        // reset returns to the root, clears its children and empties the stack.
        assertSame(root, ch.tertiary)
        assertEquals(0, root.children().size)
        assertThrows(NullPointerException::class.java) { ch.pop() }
        ch.cancelPending()
        // By the end, the owner's callback has run exactly once.
        assertEquals(1, applied)
    }
}
