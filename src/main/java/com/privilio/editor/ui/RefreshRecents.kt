package com.privilio.editor.ui

import androidx.compose.runtime.MutableState
import com.privilio.editor.data.RecentFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 从 Prefs 重新读取最近文件，放进界面状态。 */
internal fun refreshRecents(scope: CoroutineScope, recents: MutableState<List<RecentFile>>) {
    scope.launch { setRecents(recents, loadRecents()) }
}
