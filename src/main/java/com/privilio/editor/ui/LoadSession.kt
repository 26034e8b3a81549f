/*
 * Loads the stored editing session from Prefs without switching dispatcher.
 */
package com.privilio.editor.ui

import com.privilio.editor.data.Prefs
import com.privilio.editor.data.Session

internal suspend fun loadSession(): Session = Prefs.session()
