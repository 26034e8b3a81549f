/*
 * MainActivity sets up Prefs and UpdateManager with the application context, turns on edge-to-edge
 * drawing, then composes ZlinRoot. ZlinRoot holds an optional dark-theme choice, loads the stored
 * one once off the main thread and otherwise follows the system setting. It wraps EditorApp in the
 * theme and a safe-area column and gives it a toggle that flips and saves the theme.
 */
package com.privilio.editor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.privilio.editor.data.Prefs
import com.privilio.editor.ui.EditorApp
import com.privilio.editor.ui.theme.Zlin
import com.privilio.editor.ui.theme.ZlinTheme
import com.privilio.editor.update.UpdateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both inits run before setContent, so the Prefs read launched from ZlinRoot comes after
        // Prefs.init.
        Prefs.init(applicationContext)
        UpdateManager.init(applicationContext)
        enableEdgeToEdge()
        setContent { ZlinRoot() }
    }
}

@Composable
private fun ZlinRoot() {
    val scope = rememberCoroutineScope()
    // null until a stored choice is loaded; then the system theme is followed
    var themeOverride by remember { mutableStateOf<Boolean?>(null) }
    // The Unit key runs this once while ZlinRoot stays composed; if Prefs.theme() returns null,
    // the system theme stays in use.
    LaunchedEffect(Unit) { themeOverride = withContext(Dispatchers.IO) { Prefs.theme() } }
    val dark = themeOverride ?: isSystemInDarkTheme()

    ZlinTheme(dark) {
        Column(
            Modifier
                .fillMaxSize()
                .background(Zlin.palette.bgEdit)
                .windowInsetsPadding(WindowInsets.safeDrawing),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Keyed on dark so the lambda flips the current value: with the system dark and no
            // stored choice, a tap stores false, which then pins light mode.
            val onToggle: () -> Unit = remember(dark, scope) {
                {
                    val next = !dark
                    themeOverride = next
                    // State changes first so the UI flips at once; saving runs afterwards in the
                    // composition's scope.
                    scope.launch { Prefs.setTheme(next) }
                }
            }
            EditorApp(dark, onToggle)
        }
    }
}
