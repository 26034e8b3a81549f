package com.privilio.editor.ui

import com.privilio.editor.data.Prefs
import com.privilio.editor.data.RecentFile

/**
 * Suspends until Prefs returns the stored recent files; no dispatcher switch.
 */
private suspend fun loadRecents(): List<RecentFile> = Prefs.recents()
