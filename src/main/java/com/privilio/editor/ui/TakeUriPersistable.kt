package com.privilio.editor.ui

import android.content.Context
import com.privilio.editor.data.SafIo

/**
 * 为 [uri] 争取持久权限（含写权），返回是否成功。
 *
 * 调用端须在协程中调用。
 */
internal suspend fun takeUriPersistable(context: Context, uri: String): Boolean =
    SafIo.takePersistable(context, uri, true)
