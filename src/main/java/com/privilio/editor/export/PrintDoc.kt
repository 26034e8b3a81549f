/*
 * Supplies the print and PDF styling. PAGE_RULE sets A4 size and margins, and PRINT_CSS forces a
 * white, dark-text reading layout with !important so it beats screen styles. buildHtml wraps
 * already-rendered HTML in a complete light-theme page carrying base CSS plus these rules, while
 * printMediaCss gives HtmlExport the same rules scoped to @media print. The stylesheet hides the
 * code-block header and editor bars and lets code wrap. It repeats table headers and avoids breaks
 * inside headings, list items, rows and images. The checked task box colour uses var(--accent),
 * which must come from earlier CSS.
 */
package com.privilio.editor.export

/**
 * 打印 / PDF 导出用的页面包装。
 */
object PrintDoc {

    /** A4 页面尺寸与页边距。 */
    const val PAGE_RULE = "@page { size: A4; margin: 18mm 16mm 20mm; }"

    /**
     * 印刷态样式：浅色背景、A4 阅读字号，代码块自动换行，
     * 隐藏代码块标题栏和编辑器的工具条。
     */
    val PRINT_CSS = """
        html, body {
          background: #fff !important;
          height: auto !important;
          overflow: visible !important;
          margin: 0 !important;
          padding: 0 !important;
        }
        body {
          display: block !important;
          color: #1f2328 !important;
          font-family: "PingFang SC", "Songti SC", "Heiti SC", "Microsoft YaHei", system-ui, sans-serif;
          font-size: 11pt;
          line-height: 1.7;
          -webkit-print-color-adjust: exact;
          print-color-adjust: exact;
        }
        .print-page {
          max-width: none !important;
          margin: 0 !important;
          padding: 0 !important;
        }
        .markdown-body {
          max-width: none !important;
          margin: 0 !important;
          padding: 0 !important;
          background: transparent !important;
          color: #1f2328 !important;
          font-size: 11pt !important;
          line-height: 1.7 !important;
        }
        .markdown-body > :first-child { margin-top: 0 !important; }
        h1, h2, h3, h4, h5, h6 {
          break-after: avoid;
          break-inside: avoid;
          color: #111418 !important;
        }
        .markdown-body h1 { font-size: 20pt !important; margin: 0 0 12pt !important; }
        .markdown-body h2 { font-size: 15pt !important; margin: 16pt 0 8pt !important; }
        .markdown-body h3 { font-size: 13pt !important; margin: 13pt 0 6pt !important; }
        .markdown-body h4, .markdown-body h5, .markdown-body h6 { font-size: 11.5pt !important; margin: 11pt 0 6pt !important; }
        .markdown-body p { margin: 0 0 8pt !important; }
        .markdown-body ul, .markdown-body ol { margin: 0 0 8pt !important; padding-left: 18pt !important; }
        .markdown-body li { break-inside: avoid; margin: 1pt 0 !important; }
        .markdown-body li.task-item { margin-left: -14pt !important; gap: 6pt !important; }
        .task-box {
          width: 10pt !important;
          height: 10pt !important;
          margin-top: 2pt !important;
          border: 1px solid #767d86 !important;
          border-radius: 2px !important;
          background: #fff !important;
          font-size: 8pt !important;
        }
        .task-box.checked {
          background: var(--accent) !important;
          border-color: var(--accent) !important;
          color: #fff !important;
        }
        .task-text { color: #1f2328 !important; }
        .markdown-body blockquote {
          margin: 0 0 9pt !important;
          padding: 4pt 10pt !important;
          border-left: 3px solid #b8bfc6 !important;
          background: #f6f8fa !important;
          color: #4a5158 !important;
        }
        .markdown-body hr { border: 0 !important; border-top: 1px solid #d0d7de !important; margin: 12pt 0 !important; }
        .markdown-body img { max-width: 100% !important; break-inside: avoid; }
        .markdown-body code { background: #f2f4f7 !important; color: #1f2328 !important; font-size: 9.5pt !important; }
        .code-block {
          margin: 0 0 10pt !important;
          border: 1px solid #d8dee4 !important;
          border-radius: 4px !important;
          background: #f6f8fa !important;
          overflow: visible !important;
          break-inside: auto;
          -webkit-print-color-adjust: exact;
          print-color-adjust: exact;
        }
        .code-head { display: none !important; }
        .markdown-body pre {
          margin: 0 !important;
          padding: 8pt 10pt !important;
          background: transparent !important;
          border: 0 !important;
          border-radius: 0 !important;
          font-size: 8.5pt !important;
          line-height: 1.55 !important;
          white-space: pre-wrap !important;
          word-break: break-word !important;
          overflow-wrap: anywhere !important;
          overflow: visible !important;
          break-inside: auto;
        }
        .markdown-body pre code {
          white-space: pre-wrap !important;
          word-break: break-word !important;
          overflow-wrap: anywhere !important;
          font-size: inherit !important;
          line-height: inherit !important;
          background: transparent !important;
          border: 0 !important;
          padding: 0 !important;
        }
        .markdown-body .table-wrap { overflow: visible !important; margin: 0 0 10pt !important; }
        .markdown-body table {
          width: 100% !important;
          table-layout: fixed !important;
          margin: 0 0 10pt !important;
          border-collapse: collapse !important;
          font-size: 9.5pt !important;
        }
        .markdown-body thead { display: table-header-group !important; }
        .markdown-body tr { break-inside: avoid; }
        .markdown-body th, .markdown-body td {
          border: 1px solid #c2c8cf !important;
          padding: 4pt 6pt !important;
          color: #1f2328 !important;
          word-break: break-word !important;
        }
        .markdown-body th { background: #eef1f4 !important; }
        .markdown-body a { color: #1f2328 !important; text-decoration: none !important; }
        .zl-b, .zl-editing { border: 0 !important; box-shadow: none !important; outline: 0 !important; }
        #fmtBar, .toolbar, .tabbar, .statusbar { display: none !important; }
    """.trimIndent()

    /**
     * 用 [baseCss]（为空白时省略）加上 [PRINT_CSS] 包装正文 [body]；
     * [forPdf] 为 true 时再注入 [PAGE_RULE]。标题为空白时用「未命名」。
     */
    fun buildHtml(body: String, title: String, baseCss: String, forPdf: Boolean = true): String {
        // The default is applied before escaping, so "  " becomes 未命名 and "a<b" becomes "a&lt;b".
        val safeTitle = HtmlExport.escapeHtml(title.ifBlank { "未命名" })
        // Without forPdf the @page rule is left out, so page size and margins come from the
        // printing environment instead.
        val pageRule = if (forPdf) "$PAGE_RULE\n" else ""
        // The order is base CSS, then the page rule, then PRINT_CSS, so the print rules come last
        // and win ties with base rules of equal specificity and importance.
        val css = buildString {
            // A blank baseCss adds nothing, not even its newline.
            if (baseCss.isNotBlank()) {
                append(baseCss)
                append("\n")
            }
            append(pageRule)
            // PRINT_CSS is added in both modes, so plain print pages and PDF pages share the same
            // reading layout.
            append(PRINT_CSS)
            append("\n")
        }
        // The theme is fixed to light whatever the editor's theme, so any rules keyed on
        // data-theme pick their light variants.
        return buildString {
            append("<!DOCTYPE html>\n")
            append("<html lang=\"zh-CN\" data-theme=\"light\">\n<head>\n")
            append("<meta charset=\"UTF-8\">\n")
            append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
            append("<title>").append(safeTitle).append("</title>\n")
            // css already ends with a newline, so the closing tag lands on its own line.
            append("<style>\n").append(css).append("</style>\n")
            append("</head>\n<body>\n")
            append("<div class=\"print-page\">\n")
            // body is inserted without escaping. It must already be HTML, such as
            // HtmlExport.render output, for the markdown-body and code-block rules to match its
            // elements.
            append("<article class=\"markdown-body\">").append(body).append("</article>\n")
            append("</div>\n")
            append("</body>\n</html>\n")
        }
    }

    /**
     * 包在 @media print 里的 [PAGE_RULE] 与 [PRINT_CSS]，
     * 供 [HtmlExport] 生成的独立 HTML 文件使用。
     */
    fun printMediaCss(): String =
        "@media print {\n$PAGE_RULE\n$PRINT_CSS\n}\n"
}
