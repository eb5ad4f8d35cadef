package layout

typealias LayoutNode = node.LayoutNode
