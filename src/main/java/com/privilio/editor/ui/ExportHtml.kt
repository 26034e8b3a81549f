/*
 * Exports the target document as HTML to a uri. It takes a persistable grant, loads the bundled
 * stylesheet, builds the page and writes it, with all file work on the IO dispatcher. The result
 * is reported through the toast state.
 */
package com.privilio.editor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.privilio.editor.data.SafIo
import com.privilio.editor.export.HtmlExport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 导出 HTML:取得持久授权,内联 export.css,生成后写入目标 uri 并提示结果。
internal class ExportHtml(
    private val target: Document,
    private val dark: Boolean,
    private val context: Context,
    private val uri: String,
    private val toast: MutableState<String>
) {

    suspend fun run() {

        // The grant is requested on IO before the write to the same uri.
        withContext(Dispatchers.IO) { SafIo.takePersistable(context, uri, true) }
        val css = withContext(Dispatchers.IO) {
            // A missing or unreadable stylesheet becomes an empty string, so the export still goes
            // ahead.
            runCatching {
                context.assets.open("export.css")
                    .use { it.readBytes().toString(Charsets.UTF_8) }
            }.getOrDefault("")
        }
        // Built from the editor's current text and a title derived from the tab title.
        val html =
            HtmlExport.build(target.state.text.toString(), exportTitleOf(target.title), dark, css)
        val written = withContext(Dispatchers.IO) { SafIo.write(context, uri, html) }
        if (written.isSuccess) {
            showToast(toast, "已导出 HTML")
        } else {
            // A failure that has no message shows the fallback text instead.
            showToast(toast, "导出失败：" + (written.exceptionOrNull()?.message ?: "未知错误"))
        }
    }
}
