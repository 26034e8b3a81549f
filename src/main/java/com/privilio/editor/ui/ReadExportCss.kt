package com.privilio.editor.ui

import android.content.Context

/**
 * 读取 `assets/export.css` 导出样式。读取失败返回空串。
 */
internal suspend fun readExportCss(context: Context): String =
    runCatching { context.assets.open("export.css").use { String(it.readBytes()) } }.getOrDefault("")
