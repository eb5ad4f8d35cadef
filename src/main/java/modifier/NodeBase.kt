/*
 * Chains nodes through child, and aggregateChildKindSet recurses down the chain, so kinds 1, 2 and
 * 4 give 7 at the head.
 */
package modifier

// A modifier node: the kinds it handles, the next node in its chain and the coordinator it sits on.
open class NodeBase(var kindSet: Int = 0) {
    var child: NodeBase? = null
    var coordinator: Any? = null

    // Kinds of this node and of every node after it.
    val aggregateChildKindSet: Int
        get() = kindSet or (child?.aggregateChildKindSet ?: 0)
}
