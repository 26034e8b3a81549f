/*
 * Saves a document to a new SAF location. Each storage call runs on Dispatchers.IO, while the
 * document's fields are updated back on the caller's context.
 */
package com.privilio.editor.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.privilio.editor.data.RecentFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 将 [document] 另存到 [uri]：先争取持久权限，再写入文本。
 *
 * 写入失败以 toast 报告并返回；成功后更新文档的路径、名称与状态，记入最近文件，
 * 刷新最近列表并提示已保存。
 *
 * 挂起 IO，调用端须在协程中调用。
 */
internal suspend fun saveDocumentAs(
    document: Document,
    context: Context,
    uri: String,
    scope: CoroutineScope,
    recents: MutableState<List<RecentFile>>,
    toast: MutableState<String>,
) {
    // The permission result is only stored in uriPinned if the write below succeeds.
    val persisted = withContext(Dispatchers.IO) { takeUriPersistable(context, uri) }
    // The text is read on the caller's context before switching to IO.
    val text = document.state.text.toString()
    val write = withContext(Dispatchers.IO) { writeText(context, uri, text) }
    write.exceptionOrNull()?.let {
        showToast(toast, "保存失败：${it.message ?: "未知错误"}")
        return
    }
    // Falls back to the current title when the provider returns no display name.
    val name = withContext(Dispatchers.IO) { safDisplayName(context, uri) } ?: document.title
    // These fields change only after a successful write, so a failed save leaves the document at
    // its old path.
    document.path = uri
    document.name = name
    document.uriPinned = persisted
    document.dirty = false
    withContext(Dispatchers.IO) { addRecentEntry(uri, name) }
    refreshRecents(scope, recents)
    showToast(toast, "已保存")
}
