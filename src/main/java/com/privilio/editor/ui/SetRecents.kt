package com.privilio.editor.ui

import androidx.compose.runtime.MutableState
import com.privilio.editor.data.RecentFile

/** 更新界面上的最近文件列表。 */
internal fun setRecents(recents: MutableState<List<RecentFile>>, list: List<RecentFile>) {
    recents.value = list
}
