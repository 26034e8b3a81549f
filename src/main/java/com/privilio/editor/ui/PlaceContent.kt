package com.privilio.editor.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 把打开的文本放进标签页：当前标签是未命名的空白页时占用它的位置，否则新开一个；
 * 放好的标签设为当前并滚动到它。
 */
internal fun placeContent(
    docs: SnapshotStateList<Document>,
    activeId: MutableLongState,
    seq: MutableLongState,
    scope: CoroutineScope,
    tabListState: LazyListState,
    content: String,
    uri: String,
    name: String?,
) {
    val doc = Document(++seq.longValue, content, uri, name)
    val current = docs.indexOfFirst { it.id == activeId.longValue }
    val fresh = docs.getOrNull(current)?.let { it.path == null && it.state.text.isEmpty() } == true
    // The fresh tab is replaced by a new document, so its dirty baseline starts from the content.
    val index = if (fresh) current.also { docs[it] = doc } else docs.size.also { docs += doc }
    activeId.longValue = doc.id
    scope.launch { tabListState.animateScrollToItem(index) }
}
