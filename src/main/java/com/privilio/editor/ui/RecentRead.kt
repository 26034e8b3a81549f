package com.privilio.editor.ui

import android.content.Context

import com.privilio.editor.data.SafIo

/** Read a recent file's content. */
internal fun recentRead(context: Context, uri: String): Result<String> = SafIo.read(context, uri)
