/*
 * Checks the Markdown side without Android: CodeHighlighter spans, the ==highlight== and task-item
 * extensions, slugs, the HTML that HtmlExport renders with its URL filter, and the page wrappers
 * of HtmlExport and PrintDoc. Each test calls the engine objects directly and asserts on the
 * returned spans, nodes or HTML text.
 */
package com.privilio.editor.rules

import com.privilio.editor.engine.CodeHighlighter
import com.privilio.editor.engine.HighlightNode
import com.privilio.editor.engine.Slug
import com.privilio.editor.engine.TaskItems
import com.privilio.editor.engine.TokenKind
import com.privilio.editor.engine.TokenSpan
import com.privilio.editor.engine.ZlinMarkdown
import com.privilio.editor.export.HtmlExport
import com.privilio.editor.export.PrintDoc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules under the preview, export and print jobs. */
class MarkdownRulesTest {
    @Test fun highlighterKeepsKeywordsOutOfStringsAndCommentsAndCoversTheCode() {
        val code = "val s = \"if\" // return\nreturn s.size"
        val spans = CodeHighlighter.spans(code, "Kotlin")
        // The spans join back into the exact source, so they leave no gaps and do not overlap.
        assertEquals(code, spans.joinToString("") { it.text })
        assertTrue(TokenSpan(TokenKind.STRING, "\"if\"") in spans)
        assertTrue(TokenSpan(TokenKind.COMMENT, "// return") in spans)
        // The "if" inside the string and the "return" inside the comment are not keywords; only
        // "val" and the second-line "return" are.
        assertEquals(listOf("val", "return"), spans.filter { it.kind == TokenKind.KEYWORD }.map { it.text })
        // An unknown language yields one plain span covering the whole text.
        assertEquals(listOf(TokenSpan(TokenKind.PLAIN, "if x")), CodeHighlighter.spans("if x", "text"))
        // In YAML the "  - " prefix is plain and the key is a property.
        assertEquals(listOf(TokenSpan(TokenKind.PLAIN, "  - "), TokenSpan(TokenKind.PROPERTY, "name")),
            CodeHighlighter.spans("  - name:", "yaml").take(2))
        // No lexer is recorded as failed after these calls.
        assertTrue(CodeHighlighter.failedLexers().isEmpty())
    }

    @Test fun highlightNeedsExactlyTwoEquals() {
        val para = ZlinMarkdown.parse("a ==mark== b").firstChild
        assertTrue(para.firstChild.next is HighlightNode)
        assertEquals("mark", ZlinMarkdown.plainText(para.firstChild.next))
        // A single "=" or three of them stay literal text.
        assertEquals("=x= ===y===", ZlinMarkdown.plainText(ZlinMarkdown.parse("=x= ===y===").firstChild))
    }

    @Test fun taskMarksAndSlugs() {
        // The X may be upper case and a tab may follow the bracket; without whitespace after the
        // bracket, the text is no task item.
        assertEquals(TaskItems.Mark(true, "done"), TaskItems.parse("[X] done"))
        assertEquals(TaskItems.Mark(false, "todo"), TaskItems.parse("[ ]\ttodo"))
        assertNull(TaskItems.parse("[x]done"))
        // Tags and punctuation are dropped, the text is lowercased and spaces become hyphens, with
        // CJK kept; when nothing is left, the slug is "section".
        assertEquals("hello-世界", Slug.of("<b>Hello</b>, 世界!"))
        assertEquals("section", Slug.of("!!!"))
    }

    @Test fun htmlRenderingOfListsTablesCodeAndLinks() {
        val html = HtmlExport.render(
            "3. three\n\n- [x] **done**\n\n| l | r |\n|:--|--:|\n| 1 | 2 |\n\n```js\nlet a = '<b>'\n```\n\n[x](javascript:alert(1)) <i>",
        )
        // An ordered list keeps its start number.
        assertTrue(html.contains("<ol start=\"3\">\n<li>three</li>"))
        assertTrue(html.contains("<li class=\"task-item\"><span class=\"task-box checked\">✓</span><span class=\"task-text\"><strong>done</strong>"))
        // Column alignment becomes an inline text-align style.
        assertTrue(html.contains("<th style=\"text-align:left\">l</th><th style=\"text-align:right\">r</th>"))
        // Quotes and angle brackets inside highlighted code are escaped as entities.
        assertTrue(html.contains("<span class=\"t-keyword\">let</span> a <span class=\"t-op\">=</span> <span class=\"t-string\">&#39;&lt;b&gt;&#39;</span>"))
        // A javascript: link becomes href "#", and raw inline HTML is escaped rather than passed
        // through.
        assertTrue(html.contains("<a href=\"#\">x</a> &lt;i&gt;"))
    }

    @Test fun safeUrlDropsScriptFileAndNonImageData() {
        assertEquals("#", HtmlExport.safeUrl(" JavaScript:x"))
        // Control characters, leading spaces, a tab inside the scheme and mixed letter case still
        // end as "#".
        assertEquals("#", HtmlExport.safeUrl("\u0001 java\tscript:x"))
        assertEquals("#", HtmlExport.safeUrl("file:///etc/passwd"))
        assertEquals("#", HtmlExport.safeUrl("data:text/html,x"))
        assertEquals("#", HtmlExport.safeUrl(null))
        // Image data uris pass unchanged, and other urls pass with their surrounding spaces
        // trimmed.
        assertEquals("data:image/png;base64,AA", HtmlExport.safeUrl("data:image/png;base64,AA"))
        assertEquals("https://a.b/c?d=1", HtmlExport.safeUrl(" https://a.b/c?d=1 "))
    }

    @Test fun pagesCarryTheirTitleThemeAndPrintRules() {
        val page = HtmlExport.build("# t", "a<b", dark = true, css = ".x{}")
        // dark = true marks the page as dark, and the title is HTML-escaped.
        assertTrue(page.contains("data-theme=\"dark\""))
        assertTrue(page.contains("<title>a&lt;b</title>"))
        // The custom CSS comes before the print media rules.
        assertTrue(page.indexOf(".x{}") < page.indexOf("@media print"))
        val print = PrintDoc.buildHtml("<p>x</p>", " ", "", forPdf = false)
        // A blank title falls back to 未命名, and forPdf = false leaves out @page rules.
        assertTrue(print.contains("<title>未命名</title>"))
        assertFalse(print.contains("@page"))
        assertTrue(print.contains("<article class=\"markdown-body\"><p>x</p></article>"))
    }
}
