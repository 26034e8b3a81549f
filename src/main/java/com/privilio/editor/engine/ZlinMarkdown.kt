/*
 * Holds one shared commonmark parser with the tables, strikethrough and `==` highlight extensions,
 * and flattens a node's inline children to plain text.
 */
package com.privilio.editor.engine

import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension
import org.commonmark.ext.gfm.tables.TablesExtension
import org.commonmark.node.Code
import org.commonmark.node.Document
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.parser.Parser

object ZlinMarkdown {
    val parser: Parser = Parser.builder()
        .extensions(
            listOf(
                TablesExtension.create(),
                StrikethroughExtension.create(),
                HighlightExtension.create()
            )
        )
        .build()

    /**
     * The cast holds because commonmark's parse returns the Document root.
     */
    fun parse(source: String): Document = parser.parse(source) as Document

    /** 节点的字面文本（忽略强调等标记，如 `**x**` → `x`）。 */
    fun plainText(node: Node?): String {
        val sb = StringBuilder()
        appendPlain(node, sb)
        return sb.toString()
    }

    /**
     * Works depth-first: Text and Code add their literals and any other node adds its children's
     * text. So "**a** `b`" yields "a b", while a null or childless node yields "", and line-break
     * nodes add nothing.
     */
    private fun appendPlain(node: Node?, sb: StringBuilder) {
        var child = node?.firstChild
        while (child != null) {
            when (child) {
                is Text -> sb.append(child.literal)
                is Code -> sb.append(child.literal)
                else -> appendPlain(child, sb)
            }
            child = child.next
        }
    }
}
