/*
 * Shows the whole update flow as one Material3 AlertDialog driven by an UpdateManager.State value
 * that the caller owns. titleOf picks the title, UpdateBody picks the body and the when inside the
 * dialog picks the buttons, so each state maps to one title, body and button set. Clicks are only
 * forwarded to the four callbacks, and the dialog never changes the state itself. The helpers
 * below share the palette from Zlin and the modal type sizes from ZlinMetrics.
 */
package com.privilio.editor.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.privilio.editor.ui.theme.Zlin
import com.privilio.editor.ui.theme.ZlinMetrics
import com.privilio.editor.update.AndroidUpdate
import com.privilio.editor.update.UpdateManager

/**
 * 检查更新的整个体验，一个对话框全包：检查 → 失败/已最新/新版（带版本号+更新日志）
 * → 下载进度 → 下完点「安装」把安装动作交给系统。
 */
@Composable
fun UpdateDialog(state: UpdateManager.State, onDownload: () -> Unit, onInstall: () -> Unit, onDismiss: () -> Unit) {
    // An Idle state returns before any dialog is composed, so moving the state back to Idle
    // removes the dialog. Because of this, the Idle branches in titleOf and UpdateBody are not
    // reached from this function.
    if (state is UpdateManager.State.Idle) return
    val p = Zlin.palette
    // modal 由 ZlinMetrics 统一宽度 + 圆角
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(titleOf(state), color = p.text, fontSize = ZlinMetrics.modalHeadFontSize, fontWeight = FontWeight(ZlinMetrics.modalHeadFontWeight))
        },
        modifier = Modifier.widthIn(max = ZlinMetrics.modalMaxWidth),
        shape = RoundedCornerShape(ZlinMetrics.modalCornerRadius),
        containerColor = p.bgElevated,
        text = { UpdateBody(state) },
        confirmButton = {
            when (state) {
                is UpdateManager.State.Available -> Action("下载更新", onDownload)
                is UpdateManager.State.Ready -> Action("安装", onInstall)
                is UpdateManager.State.Failed -> Action("重试", onDownload)
                else -> {} // Checking / Downloading / UpToDate 没什么可点的
            }
        },
        dismissButton = {
            Action(if (state is UpdateManager.State.Downloading) "后台下载" else "关闭", onDismiss)
        },
    )
}

/**
 * Both the confirm and dismiss buttons use this helper. Failed's retry calls the same onDownload
 * as Available. During Downloading the dismiss button only gets a different label, and it still
 * calls onDismiss.
 */
@Composable
private fun Action(label: String, onClick: () -> Unit) {
    TextButton(onClick) { Text(label, color = Zlin.palette.accent, fontSize = ZlinMetrics.buttonFontSize) }
}

/**
 * Returns the title for each state. Idle gets an empty string because it is never shown.
 */
private fun titleOf(state: UpdateManager.State): String = when (state) {
    is UpdateManager.State.Checking -> "检查更新"
    is UpdateManager.State.Available -> "有新版本"
    is UpdateManager.State.Downloading -> "正在下载"
    is UpdateManager.State.Ready -> "可以安装了"
    is UpdateManager.State.UpToDate -> "已是最新版本"
    is UpdateManager.State.Failed -> "更新没成功"
    is UpdateManager.State.Idle -> ""
}

@Composable
private fun UpdateBody(state: UpdateManager.State) {
    val p = Zlin.palette
    Column {
        when (state) {
            is UpdateManager.State.Checking -> BodyText("正在查看有没有新版本…")

            is UpdateManager.State.Available -> {
                VersionLine(state.info)
                // Blank notes are skipped entirely. Non-blank notes get a fixed 160dp height and
                // scroll inside it, so a long changelog does not make the dialog taller.
                if (state.info.notes.isNotBlank()) {
                    Text(
                        state.info.notes, color = p.text, fontSize = ZlinMetrics.modalNotesFontSize, lineHeight = ZlinMetrics.modalNotesLineHeight,
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .height(160.dp)
                            .verticalScroll(rememberScrollState()),
                    )
                }
            }

            is UpdateManager.State.Downloading -> {
                val total = state.total
                val got = state.received
                // The fraction is guarded against an unknown total. For example, 5 MiB received of
                // 20 MiB gives 0.25. A total of 0 or less gives 0, and coerceIn caps the value at
                // 1 if received goes past total.
                val progress = if (total > 0) (got.toFloat() / total).coerceIn(0f, 1f) else 0f
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = ZlinMetrics.progressMarginTop, bottom = ZlinMetrics.progressMarginBottom)
                        .height(ZlinMetrics.progressHeight),
                    color = p.accent,
                    trackColor = p.borderSoft,
                    strokeCap = StrokeCap.Round,
                )
                // Divides by 1024², so 1572864 bytes shows as "1.5 MB". String.format uses the
                // default locale, so the decimal separator can differ between devices.
                val mb = { b: Long -> "%.1f MB".format(b / (1024.0 * 1024.0)) }
                // When the total size is unknown, only the received amount is shown, with no "/
                // total".
                val caption = if (total > 0) "${mb(got)} / ${mb(total)}" else "已下载 ${mb(got)}"
                BodyText(caption)
            }

            is UpdateManager.State.Ready -> {
                // Ready repeats the version line and adds a fixed hint, because installing is
                // handed to the system confirmation.
                VersionLine(state.info)
                Text(
                    "已下载好，点「安装」后会交给系统完成，你确认一下就好。",
                    // 字号取 modal 正文级
                    color = p.text, fontSize = ZlinMetrics.modalNotesFontSize, lineHeight = ZlinMetrics.modalNotesLineHeight, modifier = Modifier.padding(top = 8.dp),
                )
            }

            is UpdateManager.State.UpToDate -> BodyText("当前已经是最新版本。")

            is UpdateManager.State.Failed -> BodyText(state.message)

            is UpdateManager.State.Idle -> {}
        }
    }
}

/**
 * Builds the subtitle from the version plus an optional size. For example, version 2.1 with
 * sizeLabel "8 MB" gives "v2.1 · 8 MB", and an empty sizeLabel drops the separator and size.
 */
@Composable
private fun VersionLine(info: AndroidUpdate) {
    val p = Zlin.palette
    // modal 版本副标题：走 modal* 槽
    Text(
        "v${info.version}" + if (info.sizeLabel.isNotEmpty()) " · ${info.sizeLabel}" else "",
        color = p.textMuted,
        fontSize = ZlinMetrics.modalVersionFontSize,
        fontWeight = FontWeight(ZlinMetrics.modalVersionFontWeight),
    )
}

/**
 * Plain body text in the same size and line height as the changelog notes, so every state's body
 * looks alike.
 */
@Composable
private fun BodyText(text: String) {
    Text(text, color = Zlin.palette.text, fontSize = ZlinMetrics.modalNotesFontSize, lineHeight = ZlinMetrics.modalNotesLineHeight)
}
