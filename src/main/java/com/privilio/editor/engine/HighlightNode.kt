package com.privilio.editor.engine

import org.commonmark.node.CustomNode

/** ==标记== 行内高亮的 AST 节点。 */
class HighlightNode : CustomNode() {
    /**
     * The node holds no data; its children are the highlighted inline nodes.
     */
    override fun toString(): String = "Highlight{}"
}
