package com.privilio.editor.ui

import android.content.Context
import com.privilio.editor.data.SafIo

/** 查询 SAF [uri] 的显示名，可能为 null。 */
internal suspend fun safDisplayName(context: Context, uri: String): String? =
    SafIo.displayName(context, uri)
