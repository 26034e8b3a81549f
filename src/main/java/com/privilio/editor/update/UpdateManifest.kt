package com.privilio.editor.update

/**
 * Parses the `android` block of the update manifest. Returns null when the manifest carries no
 * usable Android entry.
 */
object UpdateManifest {
    fun parseAndroid(json: String): AndroidUpdate? {
        if (json.isBlank()) return null
        val android = MiniJson.subObject(json, "android") ?: return null
        // Missing or unparseable fields default to empty or 0 instead of failing. The required
        // ones then fail isValid. A missing size only hides the label.
        val entry = AndroidUpdate(
            version = MiniJson.string(android, "version").orEmpty(),
            versionCode = MiniJson.int(android, "versionCode") ?: 0,
            url = MiniJson.string(android, "url").orEmpty(),
            sha256 = MiniJson.string(android, "sha256").orEmpty(),
            size = MiniJson.long(android, "size") ?: 0L,
            notes = MiniJson.string(android, "notes").orEmpty(),
        )
        // An incomplete entry returns null, the same as an absent android block.
        return entry.takeIf { it.isValid }
    }
}
