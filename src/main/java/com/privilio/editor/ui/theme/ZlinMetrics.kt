package com.privilio.editor.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 统一维护的布局常量：尺寸、字号、字重与不透明度。
 */
object ZlinMetrics {

    /* ► 正文字号 14 */
    val bodyFontSize: TextUnit = 14.sp

    /* ► 顶部工具栏  height 44 + gap 12 + 水平内边距 12 + 底边框 1 */
    val toolbarHeight: Dp = 44.dp
    val toolbarGap: Dp = 12.dp
    val toolbarPaddingHorizontal: Dp = 12.dp
    val toolbarBorderBottom: Dp = 1.dp

    /* ► 文件标签栏  height 34 + gap 6 + padding 4px 10px 0 + 底边框 1 */
    val tabbarHeight: Dp = 34.dp
    val tabbarGap: Dp = 6.dp
    /**
     * The 4 dp top padding leaves 30 dp of the 34 dp bar for the tabs.
     */
    val tabbarPaddingTop: Dp = 4.dp
    val tabbarPaddingHorizontal: Dp = 10.dp
    val tabbarBorderBottom: Dp = 1.dp

    /* ► 状态栏  height 26 + gap 6 + 水平内边距 14 + font-size 11.5 + 顶边框 1 */
    val statusbarHeight: Dp = 26.dp
    val statusbarGap: Dp = 6.dp
    val statusbarPaddingHorizontal: Dp = 14.dp
    val statusbarFontSize: TextUnit = 11.5.sp
    val statusbarBorderTop: Dp = 1.dp

    /** 状态栏分隔符不透明度。 */
    const val statusbarSepAlpha: Float = 0.45f

    /* ► 竖向分隔线宽度 */
    val dividerWidth: Dp = 1.dp

    /* ► 文件 tab  max-width 190 + gap 6 + padding 0 6px 0 11px + radius 7 + font-size 12.5 */
    val tabMaxWidth: Dp = 190.dp
    val tabGap: Dp = 6.dp
    val tabPaddingStart: Dp = 11.dp
    val tabPaddingEnd: Dp = 6.dp
    val tabCornerRadius: Dp = 7.dp
    val tabFontSize: TextUnit = 12.5.sp

    /* ► tab 标题 / × 内部排版
     *   标题区 gap 3.
     *   × 按钮  width/height 18 + font-size 14 + radius 4. */
    val tabStripGap: Dp = 3.dp
    /**
     * The 18 dp close button with a 4 dp radius stays a rounded square, not a circle.
     */
    val tabCloseSize: Dp = 18.dp
    val tabCloseFontSize: TextUnit = 14.sp
    val tabCloseCornerRadius: Dp = 4.dp

    /** 始终显示的轻量 × 按钮的不透明度。 */
    const val tabCloseAlpha: Float = 0.45f

    /* ► 文件标签栏 + 按钮  width 26 + font-size 15 + margin-bottom 1 */
    val tabNewWidth: Dp = 26.dp
    val tabNewFontSize: TextUnit = 15.sp
    val tabNewMarginBottom: Dp = 1.dp

    val tabDotFontSize: TextUnit = 11.sp

    /* ► 编辑区 / 预览 内容内边距
     *   编辑区  padding 20px 22px  font-size 14  line-height 24.5
     *   预览    padding 26px 34px 120px */
    val editorPaddingVertical: Dp = 20.dp
    val editorPaddingHorizontal: Dp = 22.dp
    val editorFontSize: TextUnit = 14.sp
    /**
     * 14 × 1.75 = 24.5, the same 1.75 ratio as the Markdown body.
     */
    val editorLineHeight: TextUnit = 24.5.sp

    /** 编辑区占位文字不透明度。 */
    const val editorPlaceholderAlpha: Float = 0.65f

    val previewPaddingTop: Dp = 26.dp
    val previewPaddingHorizontal: Dp = 34.dp
    val previewPaddingBottom: Dp = 120.dp

    /* ► Markdown 排版  font-size 15 + line-height 1.75(=26.25) */
    val markdownFontSize: TextUnit = 15.sp
    /**
     * 15 × 1.75 = 26.25. Keep this in step with markdownFontSize.
     */
    val markdownLineHeight: TextUnit = 26.25.sp

    /** 加粗文字字重。 */
    const val strongFontWeight: Int = 600

    /* ► 标题 h1..h6
     *   margin 24px 0 16px
     *   h1/h2    font-weight 600 + padding-bottom 0.3em
     *   h3       1.2em
     *   h4       1.0em
     *   h5       .90em
     *   h6       .85em */
    const val headingFontWeight: Int = 600
    val headingMarginTop: Dp = 24.dp
    val headingMarginBottom: Dp = 16.dp

    /**
     * Heading sizes are multiples of the 15 sp Markdown size: 1.9 × 15 = 28.5 for h1 and 1.45 × 15
     * = 21.75 for h2. Every heading line height is its size × 1.3, so change a size together with
     * its line height and padding.
     */
    val h1Size: TextUnit = 28.5.sp
    val h1LineHeight: TextUnit = 37.05.sp  // 28.5 × 1.3
    val h1PaddingBottom: Dp = 8.55.dp  // 0.3em × 28.5
    val h2Size: TextUnit = 21.75.sp
    val h2LineHeight: TextUnit = 28.275.sp  // 21.75 × 1.3
    val h2PaddingBottom: Dp = 6.525.dp  // 0.3em × 21.75
    val h3Size: TextUnit = 18.sp  // 1.2em × 15
    val h3LineHeight: TextUnit = 23.4.sp  // 18 × 1.3
    val h4Size: TextUnit = 15.sp  // 1.0em × 15
    val h4LineHeight: TextUnit = 19.5.sp  // 15 × 1.3
    val h5Size: TextUnit = 13.5.sp  // .9em × 15
    val h5LineHeight: TextUnit = 17.55.sp  // 13.5 × 1.3
    val h6Size: TextUnit = 12.75.sp  // .85em × 15
    val h6LineHeight: TextUnit = 16.575.sp  // 12.75 × 1.3

    /* ► 段落  margin-bottom 16 */
    val paragraphMarginBottom: Dp = 16.dp

    /* ► 行内标记 mark  padding 1.5 3、radius 3 */
    val markPaddingVertical: Dp = 1.5.dp
    val markPaddingHorizontal: Dp = 3.dp
    val markCornerRadius: Dp = 3.dp

    /* ► 列表
     *   ul/ol  margin-bottom 16 + padding-left 30
     *   li     margin 3.75px 0 */
    val listMarginBottom: Dp = 16.dp
    val listIndent: Dp = 30.dp // padding-left
    /**
     * 3.75 is 0.25 × 15, a quarter of the Markdown font size.
     */
    val listItemMarginVertical: Dp = 3.75.dp

    /* ► 任务列表
     *   task li        margin-left -22.5 移到项目符号位 + gap 9
     *   task checkbox  16×16 radius 4 + font-size 11 */
    val taskItemGap: Dp = 9.dp
    /**
     * The negative start margin pulls a task item back into the 30 dp list indent, so its checkbox
     * sits where the bullet would be. That leaves 30 − 22.5 = 7.5 dp of indent.
     */
    val taskItemMarginStart: Dp = (-22.5).dp
    val taskBoxSize: Dp = 16.dp
    /**
     * 4.2 is 0.3 × 14, so it follows the 14 sp body size, not the 15 sp Markdown size. Recompute
     * it if either size changes.
     */
    val taskBoxMarginTop: Dp = 4.2.dp      // 0.3em × 14
    val taskBoxCornerRadius: Dp = 4.dp
    val taskBoxFontSize: TextUnit = 11.sp

    /* ► 引用块  margin-bottom 16 + padding 0 16px + 左边框 4 */
    val blockquoteMarginBottom: Dp = 16.dp
    val blockquotePaddingHorizontal: Dp = 16.dp
    val blockquoteBorderWidth: Dp = 4.dp

    /* ► 分割线 hr  height 1 + 上下外边距 24 */
    val hrHeight: Dp = 1.dp
    val hrMarginVertical: Dp = 24.dp

    /* ► 图片  border-radius 6 */
    val imageCornerRadius: Dp = 6.dp

    /* ► 表格
     *   外层容器  margin-bottom 16
     *   th/td     padding 7 13px + 1px 边框
     *   th        加粗 600 */
    val tableWrapMarginBottom: Dp = 16.dp
    val tableFontSize: TextUnit = 14.sp
    val tableCellPaddingVertical: Dp = 7.dp
    val tableCellPaddingHorizontal: Dp = 13.dp
    val tableCellBorderWidth: Dp = 1.dp
    /**
     * Font weights are plain Int and alphas plain Float, so they can be const val. Kotlin allows
     * const only for primitives and String, so Dp and TextUnit values stay plain val.
     */
    const val tableHeaderFontWeight: Int = 600

    /* ► 代码块
     *   外框         margin-bottom 16 + border 1 + radius 8
     *   头部         padding 5px 8px 5px 14px + 底边框 1
     *   语言标签     font-size 11.5 + letter-spacing .3
     *   复制按钮     height 22 + padding 0 9px + border 1 + radius 5 + font-size 11.5
     *   代码正文     padding 14px 16px + font-size 13 + line-height 1.6(=20.8) */
    val codeBlockMarginBottom: Dp = 16.dp
    val codeBlockBorderWidth: Dp = 1.dp
    val codeBlockCornerRadius: Dp = 8.dp

    val codeHeadPaddingTop: Dp = 5.dp
    val codeHeadPaddingBottom: Dp = 5.dp
    val codeHeadPaddingEnd: Dp = 8.dp
    val codeHeadPaddingStart: Dp = 14.dp
    val codeHeadBorderBottom: Dp = 1.dp

    val codeLangFontSize: TextUnit = 11.5.sp
    val codeLangLetterSpacing: TextUnit = 0.3.sp

    val codeCopyHeight: Dp = 22.dp
    val codeCopyPaddingHorizontal: Dp = 9.dp
    val codeCopyBorderWidth: Dp = 1.dp
    val codeCopyCornerRadius: Dp = 5.dp
    val codeCopyFontSize: TextUnit = 11.5.sp

    val codeBlockPaddingVertical: Dp = 14.dp
    val codeBlockPaddingHorizontal: Dp = 16.dp
    val codeFontSize: TextUnit = 13.sp
    val codeLineHeight: TextUnit = 20.8.sp  // 13 × 1.6

    /* ► 行内 code  padding 2.55 5.1 + border-radius 6 + font-size 12.75 */
    val inlineCodePaddingVertical: Dp = 2.55.dp
    /**
     * 2.55 and 5.1 are 0.2em and 0.4em of the 12.75 sp inline code size, which is itself 0.85 ×
     * 15.
     */
    val inlineCodePaddingHorizontal: Dp = 5.1.dp
    val inlineCodeCornerRadius: Dp = 6.dp
    val inlineCodeFontSize: TextUnit = 12.75.sp

    /* ─── 工具栏按钮组 / 标题 / 按钮 ─────────────────────────────── */
    val toolbarGroupGap: Dp = 4.dp
    val toolbarTitleFontSize: TextUnit = 12.5.sp
    val toolbarTitleGap: Dp = 6.dp
    val dirtyDotSize: Dp = 7.dp
    /**
     * In the 44 dp toolbar, a 28 dp button leaves 16 dp of vertical room.
     */
    val buttonHeight: Dp = 28.dp
    val buttonPaddingHorizontal: Dp = 11.dp // padding:0 11px
    val buttonCornerRadius: Dp = 6.dp
    val buttonFontSize: TextUnit = 13.sp
    val buttonIconWidth: Dp = 30.dp
    val buttonIconFontSize: TextUnit = 14.sp

    /* ─── 分段按钮组
     *  小按钮：h 20, px 8, fz 11.5。 */
    val segmentedPadding: Dp = 2.dp
    val segmentedGap: Dp = 2.dp
    /**
     * The outer radius 7 equals the inner button radius 5 plus the 2 dp padding, so the inner and
     * outer corners stay concentric.
     */
    val segmentedCornerRadius: Dp = 7.dp
    /**
     * With 2 dp padding above and below, the group is 22 + 4 = 26 dp tall, or 20 + 4 = 24 dp with
     * mini buttons.
     */
    val segmentedButtonHeight: Dp = 22.dp
    val segmentedButtonPaddingHorizontal: Dp = 10.dp
    val segmentedButtonCornerRadius: Dp = 5.dp
    val segmentedButtonFontSize: TextUnit = 12.sp
    val segmentedMiniButtonHeight: Dp = 20.dp
    val segmentedMiniButtonPaddingHorizontal: Dp = 8.dp
    val segmentedMiniButtonFontSize: TextUnit = 11.5.sp

    /* ─── 视图选择器 + 侧栏 ──────────────────────────────────────── */
    val sideSelectHeight: Dp = 24.dp
    val sideSelectFontSize: TextUnit = 12.sp
    val sideBarGap: Dp = 8.dp
    val sideBarPaddingVertical: Dp = 6.dp
    val sideBarPaddingHorizontal: Dp = 12.dp

    /* ─── 通知条  padding 9 15 + radius 8 + font-size 13 ─────────── */
    val toastPaddingVertical: Dp = 9.dp
    val toastPaddingHorizontal: Dp = 15.dp
    val toastCornerRadius: Dp = 8.dp
    val toastFontSize: TextUnit = 13.sp

    /* ─── 更新角标  height 18 + radius 9 ──────────────────────────── */
    val updateBadgeHeight: Dp = 18.dp
    /**
     * The radius is half of the 18 dp height, which gives fully rounded ends.
     */
    val updateBadgeCornerRadius: Dp = 9.dp
    val updateBadgeFontSize: TextUnit = 11.sp

    /* ─── 弹窗  max-width 460 ─────────────────────────────────────── */
    val modalMaxWidth: Dp = 460.dp

    /* padding 20px 22px 16px */
    val modalPaddingTop: Dp = 20.dp
    val modalPaddingHorizontal: Dp = 22.dp
    val modalPaddingBottom: Dp = 16.dp

    /* border-radius 12 */
    val modalCornerRadius: Dp = 12.dp

    /* 标题  font-size 15 + font-weight 600 + margin-bottom 12 */
    val modalHeadFontSize: TextUnit = 15.sp
    const val modalHeadFontWeight: Int = 600
    val modalHeadMarginBottom: Dp = 12.dp

    /* 版本号  font-size 12 + font-weight 400 */
    val modalVersionFontSize: TextUnit = 12.sp
    const val modalVersionFontWeight: Int = 400

    /* 更新说明  font-size 13 + line-height 1.7(=22.1) */
    val modalNotesFontSize: TextUnit = 13.sp
    /**
     * 13 × 1.7 = 22.1. Keep this in step with modalNotesFontSize.
     */
    val modalNotesLineHeight: TextUnit = 22.1.sp

    /* 进度条  height 4 + margin 14px 0 4px + radius 2 */
    val progressHeight: Dp = 4.dp
    val progressMarginTop: Dp = 14.dp
    val progressMarginBottom: Dp = 4.dp
    val progressCornerRadius: Dp = 2.dp

    /* 操作区  gap 8 + margin-top 18 */
    val modalActionsGap: Dp = 8.dp
    val modalActionsMarginTop: Dp = 18.dp
}
