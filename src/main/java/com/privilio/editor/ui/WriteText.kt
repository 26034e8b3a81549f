package com.privilio.editor.ui

import android.content.Context
import com.privilio.editor.data.SafIo

/**
 * 将文本写入 [uri]——失败由结果返回其错误信息，以供 UI 以 toast 提示。
 *
 * 挂起 IO；调用端须在协程中调用。
 */
internal suspend fun writeText(context: Context, uri: String, text: String): Result<Unit> =
    SafIo.write(context, uri, text)
