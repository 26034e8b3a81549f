/*
 * Reads the stored auto-update-check setting from Prefs.
 */
package com.privilio.editor.ui

import com.privilio.editor.data.Prefs

internal suspend fun autoCheckUpdate(): Boolean = Prefs.autoCheckUpdate()
