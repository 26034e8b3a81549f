package com.privilio.editor.ui

import com.privilio.editor.data.Prefs
import com.privilio.editor.data.RecentFile

/**
 * 读取最近文件列表：自 [Prefs] 拉取持久化条目。
 *
 * 挂起；调用端须在协程中调用。
 * Suspends until Prefs returns the stored recent files; no dispatcher switch.
 */
internal suspend fun loadRecents(): List<RecentFile> = Prefs.recents()
