/*
 * Waits 120 ms, then publishes the text to the markdown state.
 */
package com.privilio.editor.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun updateMarkdown(s: String, markdownState: MutableState<String>) {
    // Cancelling during this wait leaves the markdown state unchanged.
    delay(120)
    markdownState.value = s
}
