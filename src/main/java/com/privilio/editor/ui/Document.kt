/*
 * Holds one open document. Its text lives in a TextFieldState built once from initialText, and
 * path, name, dirty and uriPinned are Compose snapshot state, so reads during composition
 * recompose on change.
 */
package com.privilio.editor.ui

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 一个打开的文档：独立的光标/选区、独立的输入/撤销历史。
 *
 * Document 只是普通类，每个字段自行 backing 到 snapshotState。
 */
class Document(
    val id: Long,
    initialText: String = "",
    path: String? = null,
    name: String? = null,
) {
    val state: TextFieldState = TextFieldState(initialText)
    var path: String? by mutableStateOf(path)
    var name: String? by mutableStateOf(name)
    var dirty: Boolean by mutableStateOf(false)
    /** 本会话内是否仍持有 [path]（文件 uri 字符串）的授权。 */
    var uriPinned: Boolean by mutableStateOf(true)

    /** 顶部标签的显示文本：名称、路径的文件名部分，或 未命名.md */
    val title: String get() {
        name?.takeIf { it.isNotBlank() }?.let { return it }
        // Backslashes become slashes before the last segment is taken. For example,
        // "C:\notes\a.md" gives "a.md", while a path ending in a separator gives an empty segment
        // and falls back to the default.
        return path?.let { p ->
            p.replace('\\', '/').substringAfterLast('/').takeIf { it.isNotEmpty() }
        } ?: "未命名.md"
    }
}
