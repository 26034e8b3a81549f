package com.privilio.editor.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 新建一个未命名标签页，设为当前并滚动到它。 */
internal fun newTab(
    docs: SnapshotStateList<Document>,
    seq: MutableLongState,
    activeId: MutableLongState,
    scope: CoroutineScope,
    tabListState: LazyListState,
) {
    val doc = Document(++seq.longValue)
    docs += doc
    activeId.longValue = doc.id
    scope.launch { tabListState.animateScrollToItem(docs.lastIndex) }
}
