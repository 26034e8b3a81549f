/*
 * The stored entry is removed on the IO dispatcher before the launcher's list is reloaded.
 */
package com.privilio.editor.ui

import androidx.compose.runtime.MutableState

import com.privilio.editor.data.Prefs
import com.privilio.editor.data.RecentFile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Remove one recent-file entry, then refresh the launcher's recent list.
 */
internal suspend fun removeRecentAndRefresh(
    uri: String,
    scope: CoroutineScope,
    recents: MutableState<List<RecentFile>>,
) {
    withContext(Dispatchers.IO) { Prefs.removeRecent(uri) }
    // Called only after removeRecent returns, so the refresh does not reload the entry that was
    // just removed.
    refreshRecents(scope, recents)
}
