/*
 * Serializes recent files to a versioned text block and back: encode writes a "v1" header, then up
 * to MAX lines of base64 uri and name joined by '|', and decode drops any line that fails to
 * parse.
 */
package com.privilio.editor.data

import java.util.Base64

/**
 * Encodes the recent-files list into one multi-line string for the datastore.
 * File lines are "uri|name" (both base64); "-" marks a missing name.
 */
object RecentsCodec {
    private const val VERSION = "v1"
    private const val NUL = "-"
    const val MAX = 10

    fun encode(list: List<RecentFile>): String = buildString {
        append(VERSION).append('\n')
        append(list.take(MAX).joinToString("\n") { r -> "${b64(r.uri)}|${b64(r.name)}" })
    }

    fun decode(raw: String?): List<RecentFile> {
        if (raw.isNullOrBlank()) return emptyList()
        val lines = raw.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()
        // Any other first line, such as an unknown version, yields an empty list.
        if (lines.isEmpty() || lines.first() != VERSION) return emptyList()
        return lines.drop(1).mapNotNull { line ->
            val c = line.split("|")
            if (c.size < 2) return@mapNotNull null
            val uri = unb64(c[0]) ?: return@mapNotNull null
            val name = unb64(c[1]) ?: uri.substringAfterLast('/')
            RecentFile(uri, name)
        }
    }

    private fun b64(value: String): String =
        Base64.getEncoder().encodeToString(value.toByteArray(Charsets.UTF_8))

    private fun unb64(value: String): String? =
        if (value == NUL) null else runCatching { String(Base64.getMimeDecoder().decode(value), Charsets.UTF_8) }.getOrNull()
}
