/*
 * Saves a uri to the Prefs recent list under a display name.
 */
package com.privilio.editor.ui

import com.privilio.editor.data.Prefs

// 记录最近打开的文件;没有显示名时取路径最后一段。
internal class AddRecent(
    private val uri: String,
    private val displayName: String?
) {

    suspend fun run() {

        // With no name, "a/b/x.md" is saved as "x.md"; a uri without '/' is kept whole.
        Prefs.addRecent(uri, displayName ?: uri.substringAfterLast('/'))
    }
}
