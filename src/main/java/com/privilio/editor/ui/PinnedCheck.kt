/*
 * Returns whether SafIo could take a persistable grant for the uri.
 */
package com.privilio.editor.ui

import android.content.Context
import com.privilio.editor.data.SafIo

// 尝试取得该 uri 的持久授权:先以 true 模式,失败再以 false 模式。
internal class PinnedCheck(
    private val context: Context,
    private val uri: String
) {

    suspend fun run(): Boolean {

        // The false-mode attempt runs only when the true-mode one returns false.
        return SafIo.takePersistable(context, uri, true) ||
            SafIo.takePersistable(context, uri, false)
    }
}
