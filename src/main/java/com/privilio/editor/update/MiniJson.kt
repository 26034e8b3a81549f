package com.privilio.editor.update

/**
 * A tiny JSON extractor — just enough to read the flat `android` block of update.json without
 * pulling in a JSON library. It locates a top-level object by key and reads string/number
 * values from it. Not a general parser.
 */
object MiniJson {

    /** Return the raw `{...}` body for [key] (its contents, braces excluded), or null if absent. */
    fun subObject(source: String, key: String): String? {
        var i = skipWs(source, 0)
        // The document must start with an object; any other top-level value gives null.
        if (i >= source.length || source[i] != '{') return null
        i++
        while (true) {
            i = skipWs(source, i)
            if (i >= source.length) return null
            // Commas are skipped, not checked, so stray or repeated commas are tolerated.
            if (source[i] == ',') { i++; continue }
            if (source[i] == '}') return null
            if (source[i] != '"') return null
            val (name, afterKey) = readString(source, i) ?: return null
            i = skipWs(source, afterKey)
            if (i >= source.length || source[i] != ':') return null
            i = skipWs(source, i + 1)
            // Only top-level keys are compared, because nested values are skipped whole. The first
            // matching key wins.
            if (name == key) {
                if (i >= source.length || source[i] != '{') return null
                val end = skipValue(source, i)
                // The end index is just past the closing brace. The clamp covers a lone "{" at the
                // end of input, where end - 1 would fall before i + 1.
                return source.substring(i + 1, (end - 1).coerceAtLeast(i + 1))
            }
            i = skipValue(source, i)
        }
    }

    /** Read the scalar value of [key] inside object body [body], as a trimmed string, or null. */
    fun string(body: String, key: String): String? {
        var i = skipWs(body, 0)
        // Accepts a body with or without its outer brace, since subObject strips the braces.
        if (i < body.length && body[i] == '{') i++
        while (true) {
            i = skipWs(body, i)
            if (i >= body.length || body[i] == '}') return null
            if (body[i] == ',') { i++; continue }
            if (body[i] != '"') return null
            val (name, afterKey) = readString(body, i) ?: return null
            i = skipWs(body, afterKey)
            if (i >= body.length || body[i] != ':') return null
            i = skipWs(body, i + 1)
            if (name == key) {
                // Unquoted values come back as raw text up to the next delimiter. Nested objects
                // or arrays come back unparsed.
                return if (i < body.length && body[i] == '"') readString(body, i)?.first
                    else body.substring(i, skipValue(body, i)).trim()
            }
            i = skipValue(body, i)
        }
    }

    /** int value of [key] inside [body], or null if missing/unparseable. */
    fun int(body: String, key: String): Int? = string(body, key)?.toIntOrNull()
    /**
     * Long form exists because a byte size can exceed Int range.
     */
    fun long(body: String, key: String): Long? = string(body, key)?.toLongOrNull()

    private fun isJsonWs(c: Char) = c == ' ' || c == '\t' || c == '\n' || c == '\r'

    private fun skipWs(s: String, from: Int): Int {
        var i = from
        while (i < s.length && isJsonWs(s[i])) i++
        return i
    }

    /** Read a JSON string starting at the opening `"` at [start]; returns (value, index-after-close). */
    private fun readString(s: String, start: Int): Pair<String, Int>? {
        if (start >= s.length || s[start] != '"') return null
        val sb = StringBuilder()
        var i = start + 1
        while (i < s.length) {
            val c = s[i]
            when {
                c == '"' -> return sb.toString() to (i + 1)
                c == '\\' -> {
                    i++
                    if (i >= s.length) return null
                    when (val e = s[i]) {
                        '"' -> sb.append('"'); '\\' -> sb.append('\\'); '/' -> sb.append('/')
                        'n' -> sb.append('\n'); 't' -> sb.append('\t'); 'r' -> sb.append('\r')
                        'b' -> sb.append('\b'); 'f' -> sb.append('\u000C')
                        'u' -> {
                            // Needs four hex digits after 'u'. A truncated escape makes the whole
                            // string unreadable.
                            if (i + 4 >= s.length) return null
                            val code = s.substring(i + 1, i + 5).toIntOrNull(16) ?: return null
                            // Each escape yields one UTF-16 unit; a surrogate pair needs two
                            // escapes. With the i++ below, this skips the four digits.
                            sb.append(code.toChar()); i += 4
                        }
                        else -> sb.append(e)
                    }
                }
                else -> sb.append(c)
            }
            i++
        }
        // An unterminated string yields null.
        return null
    }

    /** Advance past the JSON value starting (after ws) at [from]; returns the index just after it. */
    private fun skipValue(s: String, from: Int): Int {
        var i = skipWs(s, from)
        if (i >= s.length) return s.length
        when (s[i]) {
            '"' -> return readString(s, i)?.second ?: s.length
            '{', '[' -> {
                val open = s[i]; val close = if (open == '{') '}' else ']'
                // Depth starts at 0 because the loop counts the opening bracket itself.
                var depth = 0
                while (i < s.length) {
                    val c = s[i]
                    when {
                        // Quoted text is skipped so brackets inside strings don't change the
                        // depth.
                        c == '"' -> { i = readString(s, i)?.second ?: return s.length; continue }
                        c == open -> depth++
                        c == close -> { depth--; if (depth == 0) return i + 1 }
                    }
                    i++
                }
                // An unbalanced value runs to the end of the input.
                return s.length
            }
            else -> {
                // number / true / false / null — runs until a delimiter
                while (i < s.length && !isJsonWs(s[i]) && s[i] != ',' && s[i] != '}' && s[i] != ']') i++
                return i
            }
        }
    }
}
