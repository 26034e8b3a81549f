package com.privilio.editor.ui

import android.content.Context

import com.privilio.editor.data.SafIo

/** Take a persistable permission, first with the flag set, then without it. */
internal fun recentPinned(context: Context, uri: String): Boolean =
    SafIo.takePersistable(context, uri, true) ||
        SafIo.takePersistable(context, uri, false)
