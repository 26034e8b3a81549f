/*
 * Empties the stored recent list on the IO dispatcher, then resets the shown list.
 */
package com.privilio.editor.ui

import androidx.compose.runtime.MutableState
import com.privilio.editor.data.Prefs
import com.privilio.editor.data.RecentFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 清空最近记录:先在 IO 线程清空 Prefs,再清空界面状态。
internal class ClearRecents(
    private val recents: MutableState<List<RecentFile>>
) {

    suspend fun run() {

        withContext(Dispatchers.IO) { Prefs.clearRecents() }
        // Reached only after the IO clear returns; if it throws, the shown list stays as it was.
        setRecents(recents, emptyList())
    }
}
