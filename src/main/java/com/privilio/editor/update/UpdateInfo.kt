package com.privilio.editor.update

// Used by the manifest parser for download sanity-checks — not "is this newer" (see versionCode).
internal val VERSION_RE = Regex("""\d+(?:\.\d+)*""")
/**
 * matches() requires the whole string, so exactly 64 hex digits in either case.
 */
internal val SHA256_RE = Regex("""[0-9a-fA-F]{64}""")
