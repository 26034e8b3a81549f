package com.privilio.editor.data

/**
 * 会话中一个标签页的快照。
 */
data class SessionTab(
    val uri: String?,
    val name: String?,
    val dirty: Boolean,
    val text: String?
)
