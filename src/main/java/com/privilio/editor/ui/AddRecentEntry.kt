package com.privilio.editor.ui

import com.privilio.editor.data.Prefs

/**
 * 将 [uri] 以 [displayName] 记入 [Prefs] 中的最近文件。
 *
 * 挂起，调用端须在协程中调用。
 */
internal suspend fun addRecentEntry(uri: String, displayName: String) = Prefs.addRecent(uri, displayName)
