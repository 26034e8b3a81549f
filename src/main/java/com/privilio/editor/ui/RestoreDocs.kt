package com.privilio.editor.ui

import android.content.Context
import com.privilio.editor.data.SafIo
import com.privilio.editor.data.Session

/**
 * Result keeps session tab order, but unreadable file tabs are left out, so indices may not match
 * s.tabs.
 */
internal suspend fun restoreDocs(s: Session, context: Context): List<RestoredDoc> =
    s.tabs.mapNotNull { st ->
        val uri = st.uri
        if (uri != null && st.text == null) {
            // File-backed, text not persisted in the session: re-read it from the uri
            // and start clean. Tabs whose file can't be read are dropped.
            SafIo.read(context, uri).getOrNull()?.let { RestoredDoc(uri, st.name, it, false) }
        } else {
            // Untitled, or file-backed whose content is persisted in the session:
            // use the saved text and the persisted dirty flag.
            RestoredDoc(uri, st.name, st.text ?: "", st.dirty)
        }
    }
