/*
 * Chooses a palette from the dark flag, maps its colors onto a Material 3 color scheme, and
 * provides both to the content. The palette goes through LocalZlinPalette and the scheme goes
 * through MaterialTheme together with ZlinTypography. Composables read the palette via
 * Zlin.palette, and reads outside any ZlinTheme get DarkPalette.
 */
package com.privilio.editor.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

// Exposed globally so all composables can read live palette
val LocalZlinPalette = staticCompositionLocalOf { DarkPalette }

/**
 * darkTheme defaults to the system setting, so callers pass it only to force a mode.
 */
@Composable
fun ZlinTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val palette = if (darkTheme) DarkPalette else LightPalette

    // Both branches map the same palette fields. Only the base builder differs, so Material roles
    // not set here take dark or light defaults.
    val colorScheme = when {
        darkTheme -> darkColorScheme(
            primary          = palette.accent,
            onPrimary        = palette.bgEdit,
            background       = palette.bgEdit,
            onBackground     = palette.text,
            surface          = palette.bgElevated,
            onSurface        = palette.text,
            surfaceVariant   = palette.bgHover,
            onSurfaceVariant = palette.textMuted,
            outline          = palette.border,
            error            = palette.danger,
        )
        else -> lightColorScheme(
            primary          = palette.accent,
            onPrimary        = palette.bgEdit,
            background       = palette.bgEdit,
            onBackground     = palette.text,
            surface          = palette.bgElevated,
            onSurface        = palette.text,
            surfaceVariant   = palette.bgHover,
            onSurfaceVariant = palette.textMuted,
            outline          = palette.border,
            error            = palette.danger,
        )
    }

    // The local is static, so a palette change recomposes the whole content rather than only the
    // readers.
    CompositionLocalProvider(LocalZlinPalette provides palette) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography  = ZlinTypography,
            content     = content
        )
    }
}
