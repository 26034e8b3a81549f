/*
 * Reads and writes documents by uri string through the content resolver: reads decode bytes via
 * TextCodec, writes store UTF-8 text, and helpers look up display names, probe existence, and take
 * or release persistable read/write grants. Every method catches its failures and reports them as
 * a failed Result, null or false, or ignores them, instead of throwing.
 */
package com.privilio.editor.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.documentfile.provider.DocumentFile

/**
 * SAF text IO. Streams are closed via use{}.
 */
object SafIo {
    fun read(context: Context, uriString: String): Result<String> = runCatching {
        val uri = Uri.parse(uriString)
        // A null stream from the resolver becomes a thrown error, which runCatching turns into a
        // failed Result.
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }?.let { TextCodec.decode(it) }
            ?: error("打不开：$uriString")
    }

    fun write(context: Context, uriString: String, text: String): Result<Unit> = runCatching {
        val uri = Uri.parse(uriString)
        // Mode "wt" truncates the existing content, so a shorter text leaves no trailing bytes
        // from the old file.
        context.contentResolver.openOutputStream(uri, "wt")?.use { it.write(text.toByteArray(Charsets.UTF_8)) }
            ?: error("无法写入：$uriString")
    }

    fun displayName(context: Context, uriString: String): String? = runCatching {
        val uri = Uri.parse(uriString)
        context.contentResolver.query(uri, null, null, null, null)?.use { c ->
            val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // Null when the provider has no display-name column or returns no rows.
            if (idx >= 0 && c.moveToFirst()) c.getString(idx) else null
        }
    }.getOrNull()

    /** Keep the permission so the file stays reachable across app restarts. */
    fun takePersistable(context: Context, uriString: String, write: Boolean): Boolean = runCatching {
        val uri = Uri.parse(uriString)
        var flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        if (write) flags = flags or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        context.contentResolver.takePersistableUriPermission(uri, flags)
        true
    }.getOrDefault(false)

    /** Whether the document exists (DocumentFile probe). */
    fun exists(context: Context, uriString: String): Boolean = runCatching {
        DocumentFile.fromSingleUri(context, Uri.parse(uriString))?.exists() ?: false
    }.getOrDefault(false)

    fun releasePersistable(context: Context, uriString: String, write: Boolean) {
        runCatching {
            var flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            if (write) flags = flags or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            context.contentResolver.releasePersistableUriPermission(Uri.parse(uriString), flags)
        }
    }
}
