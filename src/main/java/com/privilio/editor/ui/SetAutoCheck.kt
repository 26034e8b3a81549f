/*
 * Persists the auto-update-check toggle, running the Prefs write on the IO dispatcher.
 */
package com.privilio.editor.ui

import com.privilio.editor.data.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setAutoCheck(on: Boolean) {
    withContext(Dispatchers.IO) { Prefs.setAutoCheckUpdate(on) }
}
