/*
 * Counts words, characters and lines, and maps a cursor offset to a 1-based line and column.
 */
package com.privilio.editor.ui

object WordCount {
    // CJK 范围内逐字计（每个字按一个「词」计）；其余部分按连续的字母、数字及 _ ' ’ - 计词
    private val CJK = Regex("[\\u4e00-\\u9fa5\\u3040-\\u30ff\\uac00-\\ud7af]")
    private val LATIN = Regex("[A-Za-z0-9_'’-]+")

    fun words(text: String): Int {
        if (text.isEmpty()) return 0
        val cjk = text.count { it.toString().matches(CJK) }
        val latinPart = text.filterNot { it.toString().matches(CJK) }
        // E.g. "你好 abc-d" gives 2 CJK characters plus one Latin run, so 3.
        return cjk + LATIN.findAll(latinPart).count()
    }

    fun chars(text: String): Int = text.length

    /**
     * Empty text counts as one line, and a trailing newline adds an empty last line.
     */
    fun lines(text: String): Int = text.split('\n').size

    fun lineColumn(text: String, cursor: Int): Pair<Int, Int> {
        // Out-of-range cursors are clamped to the text bounds.
        val pos = cursor.coerceIn(0, text.length)
        var line = 1
        var lineStart = 0
        for (i in 0 until pos) {
            if (text[i] == '\n') { line++; lineStart = i + 1 }
        }
        return line to (pos - lineStart + 1)
    }
}
