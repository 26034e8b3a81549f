package com.privilio.editor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import com.privilio.editor.ui.theme.Zlin
import com.privilio.editor.ui.theme.ZlinMetrics

/** 标签栏里的一个标签：标题、未保存圆点、关闭按钮 ×。 */
@Composable
internal fun TabItem(doc: Document, active: Boolean, onSelect: () -> Unit, onClose: () -> Unit) {
    val p = Zlin.palette
    val shape = RoundedCornerShape(topStart = ZlinMetrics.tabCornerRadius, topEnd = ZlinMetrics.tabCornerRadius)
    Row(
        Modifier
            .fillMaxHeight()
            .widthIn(max = ZlinMetrics.tabMaxWidth)
            .clip(shape)
            .background(if (active) p.bgEdit else Color.Transparent)
            .clickable(onClick = onSelect)
            .padding(start = ZlinMetrics.tabPaddingStart, end = ZlinMetrics.tabPaddingEnd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            doc.title,
            color = if (active) p.textStrong else p.textMuted,
            fontSize = ZlinMetrics.tabFontSize,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false),
        )
        if (doc.dirty) {
            Spacer(Modifier.width(ZlinMetrics.tabGap))
            Text("●", color = p.accent, fontSize = ZlinMetrics.tabDotFontSize)
        }
        Spacer(Modifier.width(ZlinMetrics.tabGap))
        Box(
            Modifier
                .size(ZlinMetrics.tabCloseSize)
                .clip(RoundedCornerShape(ZlinMetrics.tabCloseCornerRadius))
                .clickable(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) {
            Text("×", color = p.text.copy(alpha = ZlinMetrics.tabCloseAlpha), fontSize = ZlinMetrics.tabCloseFontSize)
        }
    }
}
