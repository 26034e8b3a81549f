package com.privilio.editor.ui

import android.content.Intent

/**
 * Includes the persistable flag so the granted access can be kept past this session.
 */
private const val SAF_FLAGS =
    Intent.FLAG_GRANT_READ_URI_PERMISSION or
        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION

/** 「打开」选择 .md 时接受的 MIME 类型集合。 */
internal val MD_MIME_TYPES = arrayOf(
    "text/markdown",
    "text/plain",
    "text/*",
    "application/octet-stream",
)
