package com.privilio.editor.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * 关闭标签 [id]：有未保存修改时先记为待确认（界面弹窗询问），再次请求同一个 [id] 即确认关闭。
 * 关闭后按 [TabList.nextActiveAfterClose] 选下一个当前标签；关掉最后一个时留下一个新的未命名标签。
 */
internal fun editorAppRequestClose(
    docs: SnapshotStateList<Document>,
    pendingCloseIdState: MutableState<Long?>,
    seqState: MutableLongState,
    activeIdState: MutableLongState,
    id: Long,
) {
    val doc = docs.find { it.id == id } ?: return
    if (doc.dirty && pendingCloseIdState.value != id) {
        pendingCloseIdState.value = id
        return
    }
    pendingCloseIdState.value = null
    val next = TabList.nextActiveAfterClose(docs.map { it.id }, id, activeIdState.longValue)
    docs.remove(doc)
    activeIdState.longValue = next ?: Document(++seqState.longValue).also { docs += it }.id
}
