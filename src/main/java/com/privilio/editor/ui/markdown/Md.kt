/*
 * Collects the sizes and spacing used by the Compose markdown renderer in one object. Most values
 * are read from ZlinMetrics, so the renderer follows the theme's metrics. A few are fixed dp
 * amounts set here.
 */
package com.privilio.editor.ui.markdown

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp
import com.privilio.editor.ui.theme.ZlinMetrics

/** Shared Compose markdown renderer metrics. */
internal object Md {
    // Type scale
    val h1 = ZlinMetrics.h1Size
    val h2 = ZlinMetrics.h2Size
    val h3 = ZlinMetrics.h3Size
    val h4 = ZlinMetrics.h4Size
    val h5 = ZlinMetrics.h5Size
    val h6 = ZlinMetrics.h6Size
    val body = ZlinMetrics.markdownFontSize
    val bodyLine = ZlinMetrics.markdownLineHeight
    /**
     * Small text reuses the status bar font size rather than a markdown-specific size.
     */
    val small = ZlinMetrics.statusbarFontSize

    // Code
    val codeSize = ZlinMetrics.codeFontSize
    val codeLine = ZlinMetrics.codeLineHeight
    val codeInline = ZlinMetrics.inlineCodeFontSize
    val langSize = ZlinMetrics.codeLangFontSize
    val copySize = ZlinMetrics.codeCopyFontSize

    // Spacing (dp)
    val phonePadding = 16.dp
    val blockGap = ZlinMetrics.paragraphMarginBottom
    val headingTop = ZlinMetrics.headingMarginTop
    val headingBottom = ZlinMetrics.headingMarginBottom
    val listGap = ZlinMetrics.listItemMarginVertical
    val markerWidth = ZlinMetrics.listIndent
    val quoteBorder = ZlinMetrics.blockquoteBorderWidth
    val quotePad = ZlinMetrics.blockquotePaddingHorizontal
    val codeRadius = ZlinMetrics.codeBlockCornerRadius
    /**
     * The code block header is 10dp taller than the copy button, leaving room around it.
     */
    val codeHeaderH = ZlinMetrics.codeCopyHeight + 10.dp
    val codePadV = ZlinMetrics.codeBlockPaddingVertical
    val codePadH = ZlinMetrics.codeBlockPaddingHorizontal
    /**
     * Built from codePadH and codePadV, so changing either of those also changes this padding.
     */
    val codePad = PaddingValues(horizontal = codePadH, vertical = codePadV)
    /**
     * Fixed here, not taken from ZlinMetrics, like tableRadius and hairline below.
     */
    val cellMinWidth = 72.dp
    val cellPadH = ZlinMetrics.tableCellPaddingHorizontal
    val cellPadV = ZlinMetrics.tableCellPaddingVertical
    val tableRadius = 8.dp
    val hairline = 1.dp
}
