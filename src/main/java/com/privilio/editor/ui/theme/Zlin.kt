/*
 * Gives composables short access to the palette that ZlinTheme provides.
 */
package com.privilio.editor.ui.theme

import androidx.compose.runtime.Composable

// ── Access helper ─────────────────────────────────────────────────────────────
object Zlin {
    val palette: ZlinPalette
        @Composable get() = LocalZlinPalette.current
}
