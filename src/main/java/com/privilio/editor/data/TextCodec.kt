/*
 * Turns raw file bytes into text and normalises user-given file names. decode chooses a charset
 * from a leading byte-order mark; otherwise it tries strict UTF-8, then GBK, then lenient UTF-8.
 * withMdExtension and isMarkdownName share MD_EXTENSIONS and the same last-dot rule, so every name
 * withMdExtension returns passes isMarkdownName.
 */
package com.privilio.editor.data

import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction

/**
 * 文本编解码与文件名工具。
 */
object TextCodec {

    private val UTF8_BOM = byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte())
    private val UTF16LE_BOM = byteArrayOf(0xFF.toByte(), 0xFE.toByte())
    private val UTF16BE_BOM = byteArrayOf(0xFE.toByte(), 0xFF.toByte())

    // 认作 Markdown 的扩展名。
    private val MD_EXTENSIONS = setOf("md", "markdown", "mdown", "mkd", "txt")

    // 文件名里不允许的字符：路径分隔符与各平台的非法字符。
    private val ILLEGAL_NAME_CHARS = Regex("[\\\\/:*?\"<>|\n\r\t]")

    /**
     * 给用户给的名字补齐 `.md`：去掉首尾空白、替换非法字符；无扩展名则追加，已是
     * Markdown 扩展名则原样保留，其余扩展名也追加。
     */
    fun withMdExtension(name: String): String {
        // Illegal characters become underscores before the second trim, e.g. " a/b " → "a_b" →
        // "a_b.md"; an all-whitespace name ends up empty and takes the fallback name.
        val cleaned = name.trim().replace(ILLEGAL_NAME_CHARS, "_").trim()
        val base = cleaned.ifEmpty { "未命名" }
        val dot = base.lastIndexOf('.')
        if (dot <= 0) return "$base.md" // 无扩展名（含以点开头的隐藏名）
        val ext = base.substring(dot + 1).lowercase()
        // The check ignores case but keeps the user's casing, so "Notes.MD" is returned unchanged.
        if (ext in MD_EXTENSIONS) return base
        // Any other extension stays part of the name, e.g. "report.pdf" → "report.pdf.md".
        return "$base.md"
    }

    /** 由文件名判断是否按 Markdown 渲染。 */
    fun isMarkdownName(name: String): Boolean {
        val dot = name.lastIndexOf('.')
        if (dot <= 0) return false
        return name.substring(dot + 1).lowercase() in MD_EXTENSIONS
    }

    /**
     * 将字节解码为文本。识别 UTF-8/UTF-16 BOM；无 BOM 时按 UTF-8 解码，
     * 且拒绝畸形字节——遇到 GBK 等无 BOM 的多字节文件时转用 GBK，避免被错译成乱码。
     */
    fun decode(bytes: ByteArray): String {
        if (bytes.isEmpty()) return ""
        // The UTF-16 checks come before the UTF-8 path so such files never reach the strict
        // decoder; slicing the BOM off keeps it out of the text.
        if (bytes.startsWith(UTF16LE_BOM)) {
            return String(bytes.dropBom(UTF16LE_BOM.size), Charset.forName("UTF-16LE"))
        }
        if (bytes.startsWith(UTF16BE_BOM)) {
            return String(bytes.dropBom(UTF16BE_BOM.size), Charset.forName("UTF-16BE"))
        }
        // UTF-8：有 BOM 则剥离；无 BOM 也按 UTF-8 严格解码，兼容带中文的 UTF-8。
        val body = if (bytes.startsWith(UTF8_BOM)) bytes.dropBom(UTF8_BOM.size) else bytes
        // REPORT makes an invalid UTF-8 sequence throw instead of becoming replacement characters,
        // which is what sends non-UTF-8 bytes to the GBK branch.
        return try {
            val decoder = Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
            decoder.decode(ByteBuffer.wrap(body)).toString()
        } catch (e: Throwable) {
            try {
                Charset.forName("GBK").decode(ByteBuffer.wrap(body)).toString()
            } catch (e2: Throwable) {
                String(body, Charsets.UTF_8) // 最后兜底，至少不抛异常
            }
        }
    }

    private fun ByteArray.startsWith(prefix: ByteArray): Boolean {
        // A file shorter than the prefix cannot match, e.g. two bytes against the three-byte UTF-8
        // BOM.
        if (size < prefix.size) return false
        for (i in prefix.indices) if (this[i] != prefix[i]) return false
        return true
    }

    private fun ByteArray.dropBom(bomSize: Int): ByteArray = copyOfRange(bomSize, size)
}
