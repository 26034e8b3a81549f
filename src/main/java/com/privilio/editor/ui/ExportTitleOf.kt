package com.privilio.editor.ui

import com.privilio.editor.data.TextCodec

/** 导出页面的标题：标签标题去掉 Markdown 扩展名，如 笔记.md → 笔记。 */
internal fun exportTitleOf(title: String): String =
    if (TextCodec.isMarkdownName(title)) title.substringBeforeLast('.') else title
