/*
 * Builds a close callback that captures the tab list and three state holders, so a caller passes
 * only a tab id; each call hands everything to editorAppRequestClose.
 */
package com.privilio.editor.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun requestCloseHandler(
    docs: SnapshotStateList<Document>,
    pendingCloseIdState: MutableState<Long?>,
    seqState: MutableLongState,
    activeIdState: MutableLongState
): (Long) -> Unit {
    return { id -> editorAppRequestClose(docs, pendingCloseIdState, seqState, activeIdState, id) }
}
