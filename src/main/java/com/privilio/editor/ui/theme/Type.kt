/*
 * Sets the Material typography used by ZlinTheme. It overrides four styles and leaves every other
 * Typography style at Material defaults, with no custom font family. MonoStyle is a separate
 * monospace style outside the Typography.
 */
package com.privilio.editor.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// ── Typography ────────────────────────────────────────────────────────────────
// No custom font family: these styles use the platform default font

val ZlinTypography = Typography(
    titleMedium = TextStyle(
        fontWeight    = FontWeight.Medium,
        fontSize      = 16.sp,
        lineHeight    = 22.sp
    ),
    bodyMedium = TextStyle(
        fontSize      = 15.sp,
        lineHeight    = 23.sp
    ),
    bodySmall = TextStyle(
        fontSize      = 12.sp,
        lineHeight    = 17.sp
    ),
    labelSmall = TextStyle(
        fontSize      = 11.sp,
        lineHeight    = 15.sp
    )
)

/**
 * Uses the same 15sp size and 23sp line height as bodyMedium.
 */
val MonoStyle = TextStyle(
    fontFamily = FontFamily.Monospace,
    fontSize   = 15.sp,
    lineHeight = 23.sp
)
