/*
 * Registers HighlightDelimiterProcessor on a commonmark parser builder so `==text==` parses to
 * HighlightNode; instances come only from create().
 */
package com.privilio.editor.engine

import kotlin.jvm.JvmStatic
import org.commonmark.parser.Parser

/** ==text== 行内高亮扩展，由 [ZlinMarkdown] 挂入解析器。 */
class HighlightExtension private constructor() : Parser.ParserExtension {
    override fun extend(parserBuilder: Parser.Builder) {
        parserBuilder.customDelimiterProcessor(HighlightDelimiterProcessor())
    }

    companion object {
        @JvmStatic
        fun create(): HighlightExtension = HighlightExtension()
    }
}
