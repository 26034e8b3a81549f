/*
 * Writes a session to Prefs on the caller's dispatcher, with no delay.
 */
package com.privilio.editor.ui

import com.privilio.editor.data.Prefs
import com.privilio.editor.data.Session

private suspend fun saveSession(s: Session) {
    Prefs.setSession(s)
}
