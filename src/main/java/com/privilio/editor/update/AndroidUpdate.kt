package com.privilio.editor.update

/** The Android entry of the update manifest (the `android` block of update.json). */
data class AndroidUpdate(
    val version: String,
    val versionCode: Int,
    val url: String,
    val sha256: String,
    val size: Long,
    val notes: String,
) {
    /** True if the entry carries everything needed to download + verify an APK. */
    val isValid: Boolean
        get() = versionCode > 0 && VERSION_RE.matches(version) &&
                SHA256_RE.matches(sha256) && url.startsWith("https://")

    /** Whether this release is strictly newer than the installed build. Compares on versionCode
     *  rather than the dotted version name. */
    fun isNewerThan(installedCode: Int): Boolean = versionCode > installedCode

    /** Size as a human label ("34.6 MB"), or empty when the manifest omits it. */
    val sizeLabel: String
        get() = when {
            // Zero or negative means the size was absent (the manifest parser defaults it to 0),
            // so no label is shown.
            size <= 0 -> ""
            // Integer division truncates, so 500,000 bytes gives "488 KB" and anything under 1024
            // bytes gives "0 KB".
            size < 1024 * 1024 -> "${size / 1024} KB"
            else -> "%.1f MB".format(size / (1024.0 * 1024.0))
        }
}
