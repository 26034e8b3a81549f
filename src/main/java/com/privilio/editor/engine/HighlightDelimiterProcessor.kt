/*
 * Turns a matched pair of `==` delimiter runs into a HighlightNode. commonmark calls process with
 * both runs, the nodes between them move under the new node, and the node is inserted right after
 * the opening text node.
 */
package com.privilio.editor.engine

import org.commonmark.node.Node
import org.commonmark.node.Nodes
import org.commonmark.node.SourceSpans
import org.commonmark.node.Text
import org.commonmark.parser.delimiter.DelimiterProcessor
import org.commonmark.parser.delimiter.DelimiterRun

internal class HighlightDelimiterProcessor : DelimiterProcessor {
    override fun process(openingRun: DelimiterRun, closingRun: DelimiterRun): Int {
        val length = openingRun.length()
        // Only runs of exactly two characters match; returning 0 leaves input such as `===x===` as
        // literal text.
        if (length != 2 || closingRun.length() != 2) return 0

        val opener: Text = openingRun.opener
        val highlight = HighlightNode().apply {
            val builder = SourceSpans()
            builder.addAllFrom(openingRun.getOpeners(length))
            // 先取快照：appendChild 会把节点从原位置摘下
            val contents: List<Node> = Nodes.between(opener, closingRun.closer).toList()
            contents.forEach {
                appendChild(it)
                builder.addAll(it.sourceSpans)
            }
            // Spans are gathered in document order: opener, then content, then closer, so the node
            // covers the whole `==...==` source.
            builder.addAllFrom(closingRun.getClosers(length))
            sourceSpans = builder.sourceSpans
        }

        opener.insertAfter(highlight)
        return length
    }

    override fun getOpeningCharacter(): Char = '='
    override fun getClosingCharacter(): Char = '='
    override fun getMinLength(): Int = 2
}
