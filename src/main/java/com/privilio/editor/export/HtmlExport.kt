/*
 * Turns Markdown text into HTML markup. ZlinMarkdown.parse yields a commonmark tree, and
 * renderBlock walks its block nodes. Each node's inline children go to renderInline, and both
 * append to one shared StringBuilder. Code blocks go through highlight, which wraps
 * CodeHighlighter spans in t- classed spans; list items that TaskItems recognizes become checkbox
 * items, and tables keep per-cell alignment. All source text and any raw HTML pass through
 * escapeHtml, and link and image targets pass through safeUrl first. build wraps render's output
 * in a full page with the caller's CSS, a page-level override and PrintDoc's print rules.
 */
package com.privilio.editor.export

import com.privilio.editor.engine.CodeHighlighter
import com.privilio.editor.engine.HighlightNode
import com.privilio.editor.engine.TaskItems
import com.privilio.editor.engine.TokenKind
import com.privilio.editor.engine.ZlinMarkdown
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableBody
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Image
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text
import org.commonmark.node.ThematicBreak

/**
 * 把一份 Markdown 变成一页独立的 HTML —— 用 commonmark 渲染
 * AST，正文里的代码块再用 [CodeHighlighter] 带语义着色。
 *
 * [css] 由调用方传进来，直接写入页面的 `<style>`。
 */
object HtmlExport {

    /**
     * Emits a whole document: a head with the escaped title and a style block, then render's
     * output inside article.markdown-body within div.export-wrap. The data-theme attribute is dark
     * or light from the flag, so the caller's CSS can key on it.
     */
    fun build(markdown: String, title: String, dark: Boolean, css: String): String =
        buildString {
            append("<!DOCTYPE html>\n")
            append("<html lang=\"zh-CN\" data-theme=\"")
            append(if (dark) "dark" else "light")
            append("\">\n<head>\n")
            append("<meta charset=\"UTF-8\">\n")
            append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
            append("<title>").append(escapeHtml(title)).append("</title>\n")
            // The caller's CSS is inserted unescaped and comes first, so the body and .export-wrap
            // rules written after it win over its rules of equal specificity.
            append("<style>\n").append(css).append("\n")
            // 静态文件里整页滚动，不用预览里的内部滚动。
            append("body{display:block;height:auto;overflow:visible;background:var(--bg-preview);padding:40px 16px}\n")
            append(".export-wrap{max-width:860px;margin:0 auto}\n")
            // 打印时套用的版式。
            append(PrintDoc.printMediaCss())
            append("\n</style>\n</head>\n<body>\n<div class=\"export-wrap\">\n")
            append("<article class=\"markdown-body\">")
            append(render(markdown))
            append("</article>\n</div>\n</body>\n</html>\n")
        }

    /**
     * Parses once and renders each top-level block in document order by following firstChild/next
     * links; a document with no blocks yields an empty string.
     */
    fun render(markdown: String): String {
        val doc = ZlinMarkdown.parse(markdown)
        return buildString {
            var child = doc.firstChild
            while (child != null) {
                renderBlock(child, this)
                child = child.next
            }
        }
    }

    /**
     * Dispatches on node type. Nodes with inline content call renderInlineChildren, while
     * containers recurse into renderBlock for each child, so the nesting of the output follows the
     * tree.
     */
    private fun renderBlock(node: Node, sb: StringBuilder) {
        when (node) {
            is Heading -> {
                // Clamps so the tag is always h1 to h6, e.g. level 0 gives h1 and level 9 gives
                // h6.
                val level = node.level.coerceIn(1, 6)
                sb.append("<h").append(level).append(">")
                renderInlineChildren(node, sb)
                sb.append("</h").append(level).append(">\n")
            }

            is Paragraph -> {
                sb.append("<p>")
                renderInlineChildren(node, sb)
                sb.append("</p>\n")
            }

            is FencedCodeBlock -> renderCode(node.info ?: "", node.literal, sb)
            is IndentedCodeBlock -> renderCode("", node.literal, sb)

            is BlockQuote -> {
                sb.append("<blockquote>\n")
                var c = node.firstChild
                while (c != null) {
                    renderBlock(c, sb)
                    c = c.next
                }
                sb.append("</blockquote>\n")
            }

            is BulletList -> {
                sb.append("<ul>\n")
                var c = node.firstChild
                while (c != null) {
                    renderBlock(c, sb)
                    c = c.next
                }
                sb.append("</ul>\n")
            }

            is OrderedList -> {
                val start = node.startNumber
                // The start attribute is written only when the list does not begin at 1, e.g. a
                // list starting at 3 opens with <ol start="3">.
                sb.append(if (start == 1) "<ol>\n" else "<ol start=\"$start\">\n")
                var c = node.firstChild
                while (c != null) {
                    renderBlock(c, sb)
                    c = c.next
                }
                sb.append("</ol>\n")
            }

            is ListItem -> renderListItem(node, sb)

            is ThematicBreak -> sb.append("<hr>\n")

            is TableBlock -> renderTable(node, sb)

            is HtmlBlock -> // 源里的原始 HTML 转义后作为普通文本输出。
                sb.append("<p>").append(escapeHtml(node.literal)).append("</p>\n")

            else -> {
                // Any other block type, such as the document root, emits no tag of its own but
                // still renders its children, so their content is not dropped.
                var c = node.firstChild
                while (c != null) {
                    renderBlock(c, sb)
                    c = c.next
                }
            }
        }
    }

    /**
     * Outputs a code-block wrapper: a header with the language label and a copy button marked
     * data-copy, then the highlighted body in pre/code. A blank info string is labelled "text";
     * any other label is escaped because it comes from the source.
     */
    private fun renderCode(lang: String, code: String, sb: StringBuilder) {
        val body = highlight(code, lang)
        val label = if (lang.isBlank()) "text" else escapeHtml(lang)
        sb.append("<div class=\"code-block\">")
        sb.append("<div class=\"code-head\"><span class=\"code-lang\">").append(label)
            .append("</span><button type=\"button\" class=\"code-copy\" data-copy>复制</button></div>")
        sb.append("<pre><code>").append(body).append("</code></pre></div>\n")
    }

    private fun highlight(code: String, lang: String): String {
        // A blank or unsupported language falls back to the whole code escaped with no spans, so
        // every code block still renders.
        if (lang.isBlank() || !CodeHighlighter.isSupported(lang)) return escapeHtml(code)
        val sb = StringBuilder()
        for (span in CodeHighlighter.spans(code, lang)) {
            // Empty spans are skipped, so no empty span elements are written.
            if (span.text.isEmpty()) continue
            // The CSS class is t- plus the lowercased TokenKind constant name; PLAIN spans get no
            // wrapper, only escaping.
            val kind = span.kind.name.lowercase()
            if (span.kind == TokenKind.PLAIN) {
                sb.append(escapeHtml(span.text))
            } else {
                sb.append("<span class=\"t-").append(kind).append("\">")
                    .append(escapeHtml(span.text)).append("</span>")
            }
        }
        return sb.toString()
    }

    /**
     * Builds one li. The item becomes a task item when its first child is a paragraph starting
     * with a Text node and TaskItems.parse returns a mark for that text. It then gets a task-box
     * span, with checked and a ✓ when ticked, and a task-text span holding the rest of the item.
     */
    private fun renderListItem(li: ListItem, sb: StringBuilder) {
        val first = li.firstChild
        if (first is Paragraph && first.firstChild is Text) {
            val firstText = first.firstChild as Text
            val mark = TaskItems.parse(firstText.literal)
            if (mark != null) {
                sb.append("<li class=\"task-item\">")
                sb.append("<span class=\"task-box")
                if (mark.checked) sb.append(" checked")
                sb.append("\">")
                if (mark.checked) sb.append("✓")
                sb.append("</span><span class=\"task-text\">")
                // 渲染时先把勾选框符号从字面量上剥掉，渲染完再恢复
                val old = firstText.literal
                // The tree is changed here, so the finally block restores the literal even if
                // rendering throws, leaving the same tree reusable after the call.
                firstText.literal = mark.rest
                try {
                    renderInlineChildren(first, sb)
                    // Blocks after the first paragraph, such as nested lists or further
                    // paragraphs, are also rendered inside task-text.
                    var rest = first.next
                    while (rest != null) {
                        renderBlock(rest, sb)
                        rest = rest.next
                    }
                } finally {
                    firstText.literal = old
                }
                sb.append("</span></li>\n")
                return
            }
        }
        sb.append("<li>")
        // The choice rests only on the item having a single paragraph child, not on the list's
        // tight flag. One paragraph is written inline, and anything else goes through renderBlock
        // and keeps its <p> tags.
        if (first is Paragraph && first.next == null) {
            renderInlineChildren(first, sb) // 紧凑列表：不包 <p>
        } else {
            var c = li.firstChild
            while (c != null) {
                renderBlock(c, sb)
                c = c.next
            }
        }
        sb.append("</li>\n")
    }

    /**
     * Walks the table's direct children and emits only TableHead and TableBody, as thead and
     * tbody; any other child is skipped.
     */
    private fun renderTable(table: TableBlock, sb: StringBuilder) {
        sb.append("<div class=\"table-wrap\"><table>")
        var section = table.firstChild
        while (section != null) {
            when (section) {
                is TableHead -> {
                    sb.append("<thead>")
                    renderRows(section, sb)
                    sb.append("</thead>")
                }
                is TableBody -> {
                    sb.append("<tbody>")
                    renderRows(section, sb)
                    sb.append("</tbody>")
                }
            }
            section = section.next
        }
        sb.append("</table></div>\n")
    }

    /**
     * Children that are not rows or cells are skipped. Header cells become th and others td, and a
     * known alignment adds an inline text-align style.
     */
    private fun renderRows(section: Node, sb: StringBuilder) {
        var row = section.firstChild
        while (row != null) {
            if (row is TableRow) {
                sb.append("<tr>")
                var cell = row.firstChild
                while (cell != null) {
                    if (cell is TableCell) {
                        val tag = if (cell.isHeader) "th" else "td"
                        val align = alignOf(cell)
                        sb.append("<").append(tag)
                            .append(if (align != null) " style=\"text-align:$align\"" else "")
                            .append(">")
                        renderInlineChildren(cell, sb)
                        sb.append("</").append(tag).append(">")
                    }
                    cell = cell.next
                }
                sb.append("</tr>")
            }
            row = row.next
        }
    }

    /**
     * Maps the cell alignment to a CSS value. No alignment, or any other value, returns null, so
     * no style attribute is written.
     */
    private fun alignOf(cell: TableCell): String? = when (cell.alignment) {
        TableCell.Alignment.LEFT -> "left"
        TableCell.Alignment.CENTER -> "center"
        TableCell.Alignment.RIGHT -> "right"
        else -> null
    }

    /**
     * Renders every inline child in order; block nodes with inline content get their text through
     * this helper.
     */
    private fun renderInlineChildren(parent: Node, sb: StringBuilder) {
        var c = parent.firstChild
        while (c != null) {
            renderInline(c, sb)
            c = c.next
        }
    }

    /**
     * Text, inline code and raw inline HTML are all escaped, so source like <b> shows literally.
     * Unknown inline nodes contribute only their children's output.
     */
    private fun renderInline(node: Node, sb: StringBuilder) {
        when (node) {
            is Text -> sb.append(escapeHtml(node.literal))
            is Emphasis -> {
                sb.append("<em>"); renderInlineChildren(node, sb); sb.append("</em>")
            }

            is StrongEmphasis -> {
                sb.append("<strong>"); renderInlineChildren(node, sb); sb.append("</strong>")
            }

            is Strikethrough -> {
                sb.append("<del>"); renderInlineChildren(node, sb); sb.append("</del>")
            }

            is HighlightNode -> {
                sb.append("<mark>"); renderInlineChildren(node, sb); sb.append("</mark>")
            }

            is Code -> sb.append("<code class=\"inline\">")
                .append(escapeHtml(node.literal)).append("</code>")

            is HardLineBreak -> sb.append("<br>\n")
            is SoftLineBreak -> sb.append("\n")
            is HtmlInline -> sb.append(escapeHtml(node.literal))

            is Link -> {
                // The destination passes through safeUrl first and is then escaped, so a quote in
                // it becomes &quot; and cannot end the href attribute.
                sb.append("<a href=\"").append(escapeHtml(safeUrl(node.destination))).append("\"")
                // A null or empty title writes no title attribute.
                if (!node.title.isNullOrEmpty()) {
                    sb.append(" title=\"").append(escapeHtml(node.title)).append("\"")
                }
                sb.append(">")
                renderInlineChildren(node, sb)
                sb.append("</a>")
            }

            is Image -> {
                sb.append("<img src=\"").append(escapeHtml(safeUrl(node.destination))).append("\"")
                // The alt text is the image's inner content flattened through plainText, then
                // escaped for the attribute.
                sb.append(" alt=\"").append(escapeHtml(plainText(node))).append("\"")
                if (!node.title.isNullOrEmpty()) {
                    sb.append(" title=\"").append(escapeHtml(node.title)).append("\"")
                }
                sb.append(">")
            }

            else -> renderInlineChildren(node, sb)
        }
    }

    private fun plainText(node: Node): String = ZlinMarkdown.plainText(node)

    /**
     * 过滤掉 javascript:、vbscript:、file: 以及非图片的 data: 链接，
     * 这些及空链接都换成 "#"。
     */
    fun safeUrl(url: String?): String {
        // Null, empty or whitespace-only URLs become "#".
        if (url.isNullOrBlank()) return "#"
        // This trimmed value is what allowed URLs return; the lowercase copy below is used only
        // for the checks.
        val u = url.trim()
        // Browsers drop tabs and newlines inside a URL and control characters or spaces before
        // it, so the scheme is checked without any control characters or leading spaces.
        val lower = u.filterNot { it < ' ' }.trimStart().lowercase()
        // Example: " Java\nScript:x" trims to "Java\nScript:x", loses the newline and lowercases
        // to "javascript:x", so "#" is returned.
        if (lower.startsWith("javascript:") || lower.startsWith("vbscript:") ||
            lower.startsWith("file:")
        ) return "#"
        // data: URLs pass only with an image media type, e.g. data:image/png;base64,... is kept
        // while data:text/html,... becomes "#".
        if (lower.startsWith("data:") && !lower.startsWith("data:image/")) return "#"
        // Other URLs, relative ones included, come back unchanged apart from trimming; escaping
        // for the attribute happens at the caller.
        return u
    }

    /**
     * Replaces the five characters that are special in HTML text and quoted attributes with
     * entities; null or empty input gives "". Example: a<"b"> becomes a&lt;&quot;b&quot;&gt;.
     */
    fun escapeHtml(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        // The input length is only a starting capacity; the builder grows when entities are longer
        // than the characters they replace.
        val sb = StringBuilder(text.length)
        for (ch in text) {
            when (ch) {
                '&' -> sb.append("&amp;")
                '<' -> sb.append("&lt;")
                '>' -> sb.append("&gt;")
                '"' -> sb.append("&quot;")
                // 单引号也一并转义。
                '\'' -> sb.append("&#39;")
                else -> sb.append(ch)
            }
        }
        return sb.toString()
    }
}
