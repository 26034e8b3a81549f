/*
 * Opens a picked document: the name and content are read on the IO dispatcher, and a failed read
 * shows a toast. Otherwise the content is placed in a tab and the result of taking a persistable
 * permission is recorded on it. The open is then saved and the recent list refreshed.
 */
package com.privilio.editor.ui

import android.content.Context

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.privilio.editor.data.RecentFile
import com.privilio.editor.data.SafIo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Open a document picked in the launcher. */
internal suspend fun openDocument(
    context: Context,
    uri: String,
    docs: SnapshotStateList<Document>,
    activeId: MutableLongState,
    seq: MutableLongState,
    scope: CoroutineScope,
    tabListState: LazyListState,
    recents: MutableState<List<RecentFile>>,
    toast: MutableState<String>,
) {
    val name = withContext(Dispatchers.IO) { SafIo.displayName(context, uri) }
    // The return exits openDocument itself, so a failed read leaves tabs, permissions and recents
    // untouched.
    withContext(Dispatchers.IO) { SafIo.read(context, uri) }.onFailure {
        showToast(toast, "打开失败：${it.message ?: "未知错误"}")
        return
    }.onSuccess { content ->
        val pinned = withContext(Dispatchers.IO) {
            SafIo.takePersistable(context, uri, true) ||
                SafIo.takePersistable(context, uri, false)
        }
        placeContent(docs, activeId, seq, scope, tabListState, content, uri, name)
        // The lookup runs after placeContent so the tab holding this uri can be found by path; if
        // none matches, the flag stays unset.
        docs.find { it.path == uri }?.uriPinned = pinned
        withContext(Dispatchers.IO) { finishOpen(uri, name) }
        refreshRecents(scope, recents)
    }
}
