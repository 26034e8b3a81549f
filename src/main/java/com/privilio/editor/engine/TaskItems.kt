/*
 * Splits a leading task marker off a list item's text.
 */
package com.privilio.editor.engine

object TaskItems {
    data class Mark(val checked: Boolean, val rest: String)

    // 任务项标记 "[ ] " / "[x] "。
    private val RE = Regex("^\\[([ xX])][ \\t]+")

    /** 把 `[ ]`/`[x]` 拆成勾选状态 + 余文；非任务返回 null。 */
    fun parse(text: String): Mark? {
        /**
         * The whitespace run is greedy, so "[x]  done" gives rest "done"; "[x]done" has no
         * separator and returns null.
         */
        val m = RE.find(text) ?: return null
        val checked = m.groupValues[1].equals("x", ignoreCase = true)
        val rest = text.substring(m.value.length)
        return Mark(checked, rest)
    }
}
