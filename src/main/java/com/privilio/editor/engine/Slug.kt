/*
 * Builds heading anchors, e.g. "Hello <b>World</b>!" → "hello world!" → "hello-world", with
 * trim('-') dropping the dash left by "!".
 */
package com.privilio.editor.engine

/** 标题锚点：去 HTML 标签、转小写、非字母数字（含中文）压成单个 "-"，空则为 "section"。 */
object Slug {
    private val TAG = Regex("<[^>]*>")
    private val NON_WORD = Regex("[^\\w一-龥]+")

    fun of(text: String): String {
        val s = text.replace(TAG, "").trim().lowercase()
        val out = s.replace(NON_WORD, "-").trim('-')
        return out.ifEmpty { "section" }
    }
}
