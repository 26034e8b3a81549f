/*
 * Builds a dropdown file menu whose open state, recent list and update flags all come from the
 * caller, so the menu holds no state of its own. FileMenu lays out fixed file actions, an update
 * entry with an auto-check toggle, and then an optional recent-files section. Each row is drawn by
 * one of three private helpers. Action rows close the menu before running their callback, while
 * the toggle row leaves it open.
 */
package com.privilio.editor.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.privilio.editor.data.RecentFile
import com.privilio.editor.ui.theme.Zlin
import com.privilio.editor.ui.theme.ZlinMetrics

/** Max recent files listed in the menu. */
private const val MAX_RECENT_IN_MENU = 5
/**
 * The minimum width is used only by SectionLabel. The maximum caps each item's text, so a long
 * file name is ellipsized instead of widening the menu.
 */
private val MENU_MIN_WIDTH = 168.dp
private val MENU_MAX_WIDTH = 220.dp
/** Insets for menu items and section labels. */
private val MENU_ITEM_PADDING = PaddingValues(horizontal = 14.dp, vertical = 6.dp)

/**
 * @param updateAvailable whether a new release exists — highlights the update entry.
 */
@Composable
fun FileMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    recents: List<RecentFile>,
    openUris: Set<String>,
    updateAvailable: Boolean,
    autoCheckUpdate: Boolean,
    onOpen: () -> Unit,
    onSave: () -> Unit,
    onSaveAs: () -> Unit,
    onExportHtml: () -> Unit,
    onPrint: () -> Unit,
    onOpenRecent: (RecentFile) -> Unit,
    onClearRecents: () -> Unit,
    onCheckUpdate: () -> Unit,
    onAutoCheckUpdateChange: (Boolean) -> Unit,
) {
    val palette = Zlin.palette
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        containerColor = palette.bgElevated,
    ) {
        // Each action receives onDismissRequest, so the menu closes before the chosen callback
        // runs.
        MenuAction("打开…", onClick = onOpen, onDismiss = onDismissRequest)
        MenuAction("保存", onClick = onSave, onDismiss = onDismissRequest)
        MenuAction("另存为…", onClick = onSaveAs, onDismiss = onDismissRequest)
        MenuAction("导出 HTML…", onClick = onExportHtml, onDismiss = onDismissRequest)
        MenuAction("打印 / 导出 PDF…", onClick = onPrint, onDismiss = onDismissRequest)

        HorizontalDivider(color = palette.borderSoft)
        // Only the label and the accent color change when updateAvailable is true. Both states
        // call the same onCheckUpdate.
        MenuAction(
            label = if (updateAvailable) "有新版本 · 点此更新" else "检查更新…",
            accent = updateAvailable,
            onClick = onCheckUpdate,
            onDismiss = onDismissRequest,
        )
        // No dismiss callback is passed here, so the menu stays open. The checkmark changes only
        // after the caller feeds the new autoCheckUpdate value back in.
        MenuToggle(
            label = "启动时自动检查",
            checked = autoCheckUpdate,
            onToggle = onAutoCheckUpdateChange,
        )

        // When recents is empty, the divider, the label, the list and the clear entry are all left
        // out together.
        if (recents.isNotEmpty()) {
            HorizontalDivider(color = palette.borderSoft)
            SectionLabel("最近打开")
            // Recents are shown in list order and capped at five. With eight recents only the
            // first five appear; with three, all three appear.
            recents.take(MAX_RECENT_IN_MENU).forEach { file ->
                MenuAction(
                    label = file.name,
                    enabled = file.uri !in openUris,   // already open → grayed out
                    onClick = { onOpenRecent(file) },
                    onDismiss = onDismissRequest,
                )
            }
            // The clear entry stays enabled even when every listed recent is grayed out as already
            // open.
            MenuAction("清空最近记录", onClick = onClearRecents, onDismiss = onDismissRequest)
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    // The label uses the status-bar font size and the muted color, and it has no click handler.
    val palette = Zlin.palette
    Text(
        text = text,
        fontSize = ZlinMetrics.statusbarFontSize,
        color = palette.textMuted,
        fontWeight = FontWeight.Medium,
        maxLines = 1,
        modifier = Modifier
            .widthIn(min = MENU_MIN_WIDTH)
            .padding(MENU_ITEM_PADDING),
    )
}

@Composable
private fun MenuAction(
    label: String,
    enabled: Boolean = true,
    accent: Boolean = false,
    onClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    val palette = Zlin.palette
    DropdownMenuItem(
        text = {
            Text(
                label,
                color = when {
                    !enabled -> palette.textMuted.copy(alpha = 0.4f)
                    accent -> palette.accent
                    else -> palette.text
                },
                fontSize = ZlinMetrics.buttonFontSize,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = MENU_MAX_WIDTH),
            )
        },
        enabled = enabled,
        contentPadding = MENU_ITEM_PADDING,
        onClick = {
            onDismiss()
            onClick()
        },
    )
}

/** A checkable menu row; stays open after toggling. */
@Composable
private fun MenuToggle(label: String, checked: Boolean, onToggle: (Boolean) -> Unit) {
    val palette = Zlin.palette
    DropdownMenuItem(
        text = {
            Text(
                label,
                color = palette.text,
                fontSize = ZlinMetrics.buttonFontSize,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = MENU_MAX_WIDTH),
            )
        },
        trailingIcon = {
            Text(
                if (checked) "✓" else "",
                color = palette.accent,
                fontSize = ZlinMetrics.buttonFontSize,
            )
        },
        contentPadding = MENU_ITEM_PADDING,
        onClick = { onToggle(!checked) },
    )
}
