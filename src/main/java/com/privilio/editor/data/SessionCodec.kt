package com.privilio.editor.data

import java.util.Base64

/**
 * Encodes the open-tab session into one multi-line string for the datastore.
 * Tab strings are base64 (with URI `/` `:`, CJK & newlines -> opaque token) so
 * the multi-line format survives the datastore and Unicode round-trips losslessly.
 * Each tab's text is persisted; "-" marks a null value (e.g. a scratch tab's uri).
 */
object SessionCodec {
    private const val VERSION = "v1"
    private const val NUL = "-"
    const val MAX_TABS = 20

    fun encode(session: Session): String = buildString {
        append(VERSION).append('\n')
        // Tabs past MAX_TABS are dropped. With zero tabs, the empty line this leaves is filtered
        // out by decode.
        append(session.tabs.take(MAX_TABS).joinToString("\n") { t ->
            listOf(
                b64(t.uri),
                b64(t.name),
                if (t.dirty) "1" else "0",
                b64(t.text),
            ).joinToString("|")
        }).append('\n')
        // A negative index is stored as 0.
        append("active=").append(session.active.coerceAtLeast(0))
    }

    fun decode(raw: String?): Session {
        if (raw.isNullOrBlank()) return Session(emptyList(), 0)
        val lines = raw.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()
        if (lines.isEmpty() || lines.first() != VERSION) return Session(emptyList(), 0)
        var active = 0
        val tabs = mutableListOf<SessionTab>()
        for (line in lines.drop(1)) {
            // This line may sit anywhere after the version, and the last one wins. A non-number
            // gives 0.
            if (line.startsWith("active=")) {
                active = line.removePrefix("active=").toIntOrNull()?.coerceAtLeast(0) ?: 0
                continue
            }
            val c = line.split("|")
            // A dropped short line moves the later tabs up one index.
            if (c.size < 4) continue
            // Dirty only for the exact field "1". A field that fails to decode becomes null.
            tabs += SessionTab(
                uri = unb64(c[0]),
                name = unb64(c[1]),
                dirty = c[2] == "1",
                text = unb64(c[3]),
            )
        }
        // Clamp active index into range.
        active = active.coerceAtMost((tabs.size - 1).coerceAtLeast(0))
        // With 3 tabs, active=7 becomes 2. With no tabs, it is 0.
        return Session(tabs, active)
    }

    /**
     * "-" is outside the standard base64 alphabet, so it can never collide with an encoded value.
     */
    private fun b64(value: String?): String =
        if (value == null) NUL else Base64.getEncoder().encodeToString(value.toByteArray(Charsets.UTF_8))

    private fun unb64(value: String): String? =
        if (value == NUL) null else runCatching { String(Base64.getMimeDecoder().decode(value), Charsets.UTF_8) }.getOrNull()
}
