/*
 * Wraps tab creation as a no-argument function object, so it can be passed wherever a () -> Unit
 * callback is expected.
 */
package com.privilio.editor.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

// 新建标签页的回调。
internal class NewTabAction(
    private val docs: SnapshotStateList<Document>,
    private val seq: MutableLongState,
    private val activeId: MutableLongState,
    private val scope: CoroutineScope,
    private val tabListState: LazyListState
) : () -> Unit {
    override fun invoke() {
        // Each call forwards the same held state objects, so newTab works on their current
        // contents.
        newTab(
            docs,
            seq,
            activeId,
            scope,
            tabListState
        )
    }
}
