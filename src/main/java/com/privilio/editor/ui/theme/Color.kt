/*
 * Defines the dark and light palettes as positional ZlinPalette arguments. Nothing is named, so
 * each list must follow the constructor's parameter order exactly, and the final flag is true for
 * dark and false for light.
 */
package com.privilio.editor.ui.theme

import androidx.compose.ui.graphics.Color

// Palette colors, in ZlinPalette constructor order
val DarkPalette = ZlinPalette(
    Color(0xFF0D1117),
    Color(0xFF010409),
    Color(0xFF161B22),
    Color(0xFF1C2128),
    Color(0xFF262C36),
    Color(0xFF161B22),
    Color(0xFF30363D),
    Color(0xFF21262D),
    Color(0xFFC9D1D9),
    Color(0xFFF0F6FC),
    Color(0xFF8B949E),
    Color(0xFF58A6FF),
    Color(0x2658A6FF),
    Color(0xFFF85149),
    Color(0xFF3FB950),
    Color(0x59BB8009),
    true,
)

/**
 * Each entry fills the same constructor slot as the DarkPalette entry at the same position.
 */
val LightPalette = ZlinPalette(
    Color(0xFFFFFFFF),
    Color(0xFFFAFBFC),
    Color(0xFFF6F8FA),
    Color(0xFFEAEEF2),
    Color(0xFFDDE2E8),
    Color(0xFFF6F8FA),
    Color(0xFFD0D7DE),
    Color(0xFFE6EAEF),
    Color(0xFF1F2328),
    Color(0xFF101418),
    Color(0xFF656D76),
    Color(0xFF0969DA),
    Color(0x1A0969DA),
    Color(0xFFCF222E),
    Color(0xFF1A7F37),
    Color(0xFFFFF8C5),
    false,
)
