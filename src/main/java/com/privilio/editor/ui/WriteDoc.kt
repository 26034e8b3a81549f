package com.privilio.editor.ui

import android.content.Context
import com.privilio.editor.data.SafIo

/** 把文本直接写到指定 uri。 */
internal fun writeDoc(context: Context, uri: String, text: String) =
    SafIo.write(context, uri, text)
