/*
 * Persists the session to Prefs after a 500 ms wait.
 */
package com.privilio.editor.ui

import com.privilio.editor.data.Prefs
import com.privilio.editor.data.Session
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun autoSave(session: Session) {
    // delay is cancellable, so cancelling during these 500 ms skips the write.
    delay(500)
    // The Prefs write runs on the IO dispatcher.
    withContext(Dispatchers.IO) { Prefs.setSession(session) }
}
