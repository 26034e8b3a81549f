/*
 * Holds one theme's colours for edit and preview backgrounds, borders, text, accent and status
 * states, plus an isDark flag marking dark palettes.
 */
package com.privilio.editor.ui.theme

import androidx.compose.ui.graphics.Color

data class ZlinPalette(
  val bgEdit: Color,
  val bgPreview: Color,
  val bgElevated: Color,
  val bgHover: Color,
  val bgActive: Color,
  val bgCode: Color,

  val border: Color,
  val borderSoft: Color,

  val text: Color,
  val textStrong: Color,
  val textMuted: Color,

  val accent: Color,
  val accentSoft: Color,

  val danger: Color,
  val success: Color,

  val markBg: Color,
  val isDark: Boolean,
)
