/*
 * Turns a Markdown string into a scrolling Compose preview: the text is parsed once per distinct
 * input, then the tree is walked block by block, with BlockNode picking a composable for each node
 * type and recursing through lists, quotes and unrecognised containers. Inline content of
 * headings, paragraphs, list items and table cells is flattened by appendInline and appendChildren
 * into one AnnotatedString with styled spans. Links become "URL" string annotations that
 * InlineText resolves on tap through the last measured layout. Code blocks are coloured from
 * CodeHighlighter spans, and tables size their columns from cell text lengths before deciding
 * whether to scroll sideways.
 */
package com.privilio.editor.ui.markdown

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privilio.editor.engine.CodeHighlighter
import com.privilio.editor.engine.HighlightNode
import com.privilio.editor.engine.TaskItems
import com.privilio.editor.engine.ZlinMarkdown
import com.privilio.editor.ui.theme.Zlin
import com.privilio.editor.ui.theme.ZlinMetrics
import com.privilio.editor.ui.theme.ZlinPalette
import com.privilio.editor.ui.theme.ZlinTokenColors
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableBody
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.CustomNode
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Image
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.ThematicBreak
import org.commonmark.node.Text as TextNode

/**
 * Markdown preview. Renders the commonmark AST produced by `ZlinMarkdown.parse` as Compose:
 * headings, paragraphs, lists (with task checkboxes), blockquotes, fenced and indented code
 * (with a copy button), tables (column-balanced, horizontally scrolling at narrow widths),
 * thematic breaks, raw HTML blocks, the highlight extension (its own AST node → the `mark`
 * background) and inline strong/em/strike/code/links/images. Tapping a link opens its URL.
 */
@Composable
fun MarkdownPreview(
    markdown: String,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = Md.phonePadding,
    /** Receives the code of a code block when its copy button is tapped. */
    onCopyCode: (String) -> Unit = {},
) {
    // Parsing is remembered per markdown string, so recompositions with unchanged text reuse the
    // same tree and therefore the same node instances used as keys below.
    val document = remember(markdown) { ZlinMarkdown.parse(markdown) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = horizontalPadding, vertical = Md.blockGap),
    ) {
        // A document with no top-level children shows only a muted small-size Text instead of
        // walking the tree.
        if (document.firstChild == null) {
            Text("", color = Zlin.palette.textMuted, fontSize = Md.small)
        } else {
            BlockSequence(document.children(), onCopyCode)
        }
    }
}

/**
 * Collects the direct children in sibling order by following firstChild and then each next link; a
 * node without children yields an empty list.
 */
private fun Node.children(): List<Node> {
    val result = ArrayList<Node>()
    var child = firstChild
    while (child != null) {
        result.add(child)
        child = child.next
    }
    return result
}

/**
 * Same sibling walk as children(), but keeps only TableCell nodes, so any other node type inside a
 * row is skipped.
 */
private fun TableRow.cells(): List<TableCell> {
    val result = ArrayList<TableCell>()
    var child = firstChild
    while (child != null) {
        if (child is TableCell) result.add(child)
        child = child.next
    }
    return result
}

@Composable
private fun BlockSequence(nodes: List<Node>, onCopyCode: (String) -> Unit) {
    // Keying by node instance ties each block's remembered state, such as a code block's scroll
    // position, to that node rather than to its position in the list.
    nodes.forEach { key(it) { BlockNode(it, onCopyCode) } }
}

@Composable
private fun BlockNode(node: Node, onCopyCode: (String) -> Unit) {
    // Dispatches on the concrete commonmark type; FencedCodeBlock passes its info string for the
    // language label, while IndentedCodeBlock has none and passes null.
    when (node) {
        is Heading -> HeadingBlock(node)
        is Paragraph -> ParagraphBlock(node)
        is BulletList -> ListBlock(node, ordered = false, onCopyCode)
        is OrderedList -> ListBlock(node, ordered = true, onCopyCode)
        is BlockQuote -> QuoteBlock(node, onCopyCode)
        is FencedCodeBlock -> CodeBlockView(node.literal, node.info, onCopyCode)
        is IndentedCodeBlock -> CodeBlockView(node.literal, null, onCopyCode)
        is ThematicBreak -> HrBlock()
        is TableBlock -> TableBlockView(node)
        is HtmlBlock -> RawBlockView(node.literal)
        else -> {
            // forgiving fallback: render the children of unknown blocks
            val children = node.children()
            // An unrecognised block with no children renders nothing at all.
            if (children.isNotEmpty()) BlockSequence(children, onCopyCode)
        }
    }
}

@Composable
private fun HeadingBlock(heading: Heading) {
    val palette = Zlin.palette
    // Levels 1 to 5 map to their own sizes; any other level, including values above 6, falls
    // through to Md.h6.
    val fontSize = when (heading.level) {
        1 -> Md.h1
        2 -> Md.h2
        3 -> Md.h3
        4 -> Md.h4
        5 -> Md.h5
        else -> Md.h6
    }
    // Levels 1 to 3 are SemiBold and deeper levels Medium.
    val weight = if (heading.level <= 3) FontWeight.SemiBold else FontWeight.Medium
    Column(Modifier.padding(top = Md.headingTop, bottom = Md.headingBottom)) {
        // Line height is derived from the font size, so a 20.sp heading gets 27.sp lines (20 ×
        // 1.35).
        InlineText(heading, fontSize, palette.textStrong, fontSize * 1.35f, weight)
        // h1/h2 get a soft hairline underneath.
        if (heading.level <= 2) {
            Spacer(Modifier.height(6.dp))
            Box(Modifier.fillMaxWidth().height(Md.hairline).background(palette.borderSoft))
        }
    }
}

@Composable
private fun ParagraphBlock(paragraph: Paragraph) {
    // The paragraph's inline children become one Text, followed by the standard gap between
    // blocks.
    InlineText(paragraph, Md.body, Zlin.palette.text, Md.bodyLine)
    Spacer(Modifier.height(Md.blockGap))
}

@Composable
private fun QuoteBlock(quote: BlockQuote, onCopyCode: (String) -> Unit) {
    val palette = Zlin.palette
    // IntrinsicSize.Min makes the row as tall as its content, which lets the border Box below fill
    // that height instead of collapsing or stretching without bound.
    Row(
        Modifier.fillMaxWidth().height(IntrinsicSize.Min).padding(vertical = 2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The left bar takes the full row height, so it spans every nested block of the quote.
        Box(Modifier.width(Md.quoteBorder).fillMaxHeight().background(palette.border))
        Spacer(Modifier.width(Md.quotePad))
        // Quote contents go back through BlockSequence, so nested quotes, lists and code blocks
        // render recursively.
        Column(Modifier.weight(1f)) { BlockSequence(quote.children(), onCopyCode) }
    }
    Spacer(Modifier.height(Md.blockGap))
}

@Composable
private fun HrBlock() {
    val palette = Zlin.palette
    Spacer(Modifier.height(Md.listGap))
    Box(Modifier.fillMaxWidth().height(Md.hairline).background(palette.border))
    Spacer(Modifier.height(Md.blockGap))
}

@Composable
private fun RawBlockView(literal: String?) {
    val palette = Zlin.palette
    Box(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(Md.codeRadius))
            .background(palette.bgCode).padding(Md.codePad),
    ) {
        // A null literal becomes empty text, and trailing whitespace or newlines are trimmed so
        // the box does not end with blank lines.
        Text(
            literal.orEmpty().trimEnd(),
            color = palette.textMuted,
            fontSize = Md.small,
            fontFamily = FontFamily.Monospace,
        )
    }
    Spacer(Modifier.height(Md.blockGap))
}

@Composable
private fun ListBlock(node: Node, ordered: Boolean, onCopyCode: (String) -> Unit) {
    // Only an OrderedList supplies a start number; bullet lists keep 1, which is never shown
    // because their marker is empty.
    val startNumber = if (ordered && node is OrderedList) node.markerStartNumber else 1
    val items = node.children()
    Column(Modifier.fillMaxWidth()) {
        items.forEachIndexed { index, item ->
            key(item) {
                // The marker is the start number plus the item index, so a list starting at 3 with
                // three items shows "3.", "4." and "5."; bullet items get an empty marker column
                // of fixed width.
                ListItemRow(item, if (ordered) "${startNumber + index}." else "", onCopyCode)
            }
            // The gap goes only between items, never after the last one; the block gap below
            // follows the whole list.
            if (index != items.lastIndex) Spacer(Modifier.height(Md.listGap))
        }
    }
    Spacer(Modifier.height(Md.blockGap))
}

@Composable
private fun ListItemRow(node: Node, marker: String, onCopyCode: (String) -> Unit) {
    val palette = Zlin.palette
    // Only a Paragraph that is the item's first child can carry a task mark; an item opening with
    // any other block is never treated as a task.
    val firstParagraph = node.firstChild as? Paragraph
    // Task items: the checkbox replaces the bullet/number marker (checked items fill with the
    // accent) and the first paragraph shows only the text after the task mark. Checkboxes are
    // display-only.
    val task = firstParagraph?.let { TaskItems.parse(ZlinMarkdown.plainText(it)) }
    // Top alignment keeps the checkbox or marker level with the first line of a multi-line item.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        if (task != null) {
            Box(
                Modifier.padding(top = 4.dp).size(14.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(if (task.checked) palette.accent else Color.Transparent)
                    .border(1.dp, palette.border, RoundedCornerShape(3.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // Unchecked boxes show only the border; checked ones draw the tick in the
                // edit-background colour over the accent fill.
                if (task.checked) {
                    Text("✓", color = palette.bgEdit, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.width(8.dp))
        } else {
            Text(
                marker,
                modifier = Modifier.width(Md.markerWidth),
                color = palette.textMuted,
                fontSize = Md.body,
                lineHeight = Md.bodyLine,
            )
        }
        Column(Modifier.weight(1f)) {
            node.children().forEach { block ->
                key(block) {
                    // The identity check matches only the exact first paragraph, so later
                    // paragraphs of a task item render normally through BlockNode.
                    if (block === firstParagraph && task != null) {
                        // textOverride replaces the paragraph's inline spans with the task's
                        // remaining plain text, so any emphasis or links inside that first
                        // paragraph are not styled.
                        InlineText(block, Md.body, palette.text, Md.bodyLine, textOverride = task.rest)
                    } else {
                        BlockNode(block, onCopyCode)
                    }
                }
            }
        }
    }
}

@Composable
private fun CodeBlockView(literal: String?, info: String?, onCopyCode: (String) -> Unit) {
    val palette = Zlin.palette
    val dark = palette.isDark
    // Trailing whitespace is trimmed so the block does not end in an empty line; this trimmed text
    // is also what the copy callback receives.
    val code = literal.orEmpty().trimEnd()
    // Only the first word of the info string names the language: "kotlin title=x" gives "kotlin",
    // and a blank info string gives null, shown as "text" in the header.
    val language = info?.trim()?.substringBefore(' ')?.ifEmpty { null }
    // Keyed on the dark flag as well as the code, so switching themes recomputes the token
    // colours.
    val highlighted = remember(code, language, dark) {
        buildAnnotatedString {
            // Each highlighter span becomes one coloured run; the appended span texts make up the
            // displayed code.
            for (span in CodeHighlighter.spans(code, language)) {
                withStyle(SpanStyle(color = ZlinTokenColors.of(span.kind, dark))) { append(span.text) }
            }
        }
    }
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(Md.codeRadius))
            .background(palette.bgCode)
            .border(ZlinMetrics.codeBlockBorderWidth, palette.border, RoundedCornerShape(Md.codeRadius)),
    ) {
        // Header: language label + copy button.
        Row(
            modifier = Modifier.fillMaxWidth().height(Md.codeHeaderH)
                .background(palette.bgElevated)
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(language ?: "text", color = palette.textMuted, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
            // The tap handler is keyed on the code, so edited code replaces the gesture detector
            // and copying never sends stale text.
            Text(
                "复制",
                modifier = Modifier.clip(RoundedCornerShape(4.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
                    .pointerInput(code) { detectTapGestures { onCopyCode(code) } },
                color = palette.accent,
                fontSize = 12.sp,
            )
        }
        Box(Modifier.fillMaxWidth().height(Md.hairline).background(palette.border))
        // Long lines scroll sideways inside the block rather than wrapping.
        Box(
            Modifier.horizontalScroll(rememberScrollState()).padding(Md.codePad),
        ) {
            Text(
                highlighted,
                fontSize = Md.codeSize,
                fontFamily = FontFamily.Monospace,
                lineHeight = Md.codeLine,
            )
        }
    }
    Spacer(Modifier.height(Md.blockGap))
}

@Composable
private fun TableBlockView(table: TableBlock) {
    val palette = Zlin.palette
    // The head is expected as the table's first child and its first row as the header; without a
    // TableHead, headCells is empty and no header row is drawn.
    val head = table.firstChild as? TableHead
    val headRow = head?.firstChild as? TableRow
    val headCells = headRow?.cells().orEmpty()
    val bodyNode = table.firstChild?.next as? TableBody
    val rows = ArrayList<List<TableCell>>()
    var rowNode = bodyNode?.firstChild
    while (rowNode != null) {
        if (rowNode is TableRow) rows.add(rowNode.cells())
        rowNode = rowNode.next
    }
    // Rows may have different cell counts; the widest row or the header sets the column count, and
    // shorter rows leave blank cells. A table with no cells renders nothing, not even the trailing
    // gap.
    val columnCount = maxOf(headCells.size, rows.maxOfOrNull { it.size } ?: 0)
    if (columnCount == 0) return

    // Column balancing: each column's weight is the text length of its longest cell
    // (header and body, at least 3); the weights split the available table width.
    val weights = remember(table, columnCount) {
        (0 until columnCount).map { column ->
            val headLen = headCells.getOrNull(column)?.let { ZlinMarkdown.plainText(it).length } ?: 0
            // Each column's weight is the longest plain-text length found in it: a header "Name"
            // (4) over cells "Al" (2) and "Bartholomew" (11) gives 11, and a column whose longest
            // cell is "7" is raised to the floor of 3.
            val bodyLen = rows.maxOfOrNull { row ->
                row.getOrNull(column)?.let { ZlinMarkdown.plainText(it).length } ?: 0
            } ?: 0
            maxOf(headLen, bodyLen, 3)
        }
    }
    // coerceAtLeast keeps the divisor above zero, although every weight is at least 3.
    val total = weights.sum().coerceAtLeast(1)

    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // If the available width cannot give every column Md.cellMinWidth, the table is laid out
        // at exactly that total width and scrolls.
        val needScroll = maxWidth < Md.cellMinWidth * columnCount
        val tableWidth = if (needScroll) Md.cellMinWidth * columnCount else maxWidth
        // Each column takes its weight's share of the table width, floored at Md.cellMinWidth.
        // With weights 11 and 3 over 280dp, the shares are 220dp and 60dp, and if 60dp is below
        // the minimum that column is widened.
        val widths = weights.map { w ->
            val share = tableWidth * (w.toFloat() / total)
            if (share < Md.cellMinWidth) Md.cellMinWidth else share
        }
        // Full row width including the hairline dividers between columns, used for the separator
        // lines between rows.
        val tableTotal = widths.fold(0.dp) { acc, w -> acc + w } + Md.hairline * (columnCount - 1)
        // Columns raised to the minimum width can add up past maxWidth; the table scrolls then too.
        val overflow = widths.fold(0.dp) { acc, w -> acc + w } > maxWidth

        // The table body is captured in a lambda so the same content can be placed with or without
        // the scroll wrapper.
        val renderTable = @Composable {
            Column(
                Modifier.clip(RoundedCornerShape(Md.tableRadius))
                    .border(1.dp, palette.border, RoundedCornerShape(Md.tableRadius)),
            ) {
                if (headCells.isNotEmpty()) {
                    TableRowView(headCells, widths, header = true)
                }
                rows.forEachIndexed { index, cells ->
                    if (index > 0 || headCells.isNotEmpty()) {
                        Box(Modifier.width(tableTotal).height(Md.hairline).background(palette.borderSoft))
                    }
                    TableRowView(cells, widths, header = false)
                }
            }
        }
        // Scrolling is enabled both when the minimum widths were forced up front and when floored
        // columns pushed the sum past the available width.
        if (needScroll || overflow) {
            Box(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
                renderTable()
            }
        } else {
            renderTable()
        }
    }
    Spacer(Modifier.height(Md.blockGap))
}

@Composable
private fun TableRowView(cells: List<TableCell>, widths: List<Dp>, header: Boolean) {
    val palette = Zlin.palette
    // Intrinsic minimum height lets every cell and divider stretch to the tallest cell in the row.
    Row(
        Modifier.background(if (header) palette.bgElevated else Color.Transparent)
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top,
    ) {
        // Iterating over widths rather than cells gives short rows an empty padded box for each
        // missing column, keeping the columns aligned.
        widths.forEachIndexed { index, width ->
            val cell = cells.getOrNull(index)
            Box(
                Modifier.width(width).fillMaxHeight()
                    .padding(horizontal = Md.cellPadH, vertical = Md.cellPadV),
            ) {
                if (cell != null) {
                    InlineText(
                        cell,
                        ZlinMetrics.tableFontSize,
                        palette.text,
                        Md.codeLine,
                        if (header) FontWeight.SemiBold else FontWeight.Normal,
                        align = cell.alignment.toTextAlign(),
                    )
                }
            }
            if (index != widths.lastIndex) {
                Box(Modifier.width(Md.hairline).fillMaxHeight().background(palette.borderSoft))
            }
        }
    }
}

/**
 * A null alignment and LEFT both fall to Start; RIGHT maps to End so it follows the layout
 * direction.
 */
private fun TableCell.Alignment?.toTextAlign(): TextAlign = when (this) {
    TableCell.Alignment.CENTER -> TextAlign.Center
    TableCell.Alignment.RIGHT -> TextAlign.End
    else -> TextAlign.Start
}

/** Composes a node's inline children into one [AnnotatedString]; highlight nodes → `mark`
 *  background; links carry their URL and open when tapped. */
@Composable
private fun InlineText(
    node: Node,
    fontSize: TextUnit,
    color: Color,
    lineHeight: TextUnit,
    fontWeight: FontWeight = FontWeight.Normal,
    align: TextAlign = TextAlign.Start,
    textOverride: String? = null,
) {
    // The palette is captured into the span builder, so span colours come from the theme active
    // when the string was last built.
    val palette = Zlin.palette
    val uriHandler = LocalUriHandler.current
    val dark = palette.isDark
    // Re-keyed on the theme's dark flag so a theme switch rebuilds the spans.
    val annotated = remember(node, textOverride, dark) {
        // With an override, the plain string is used unstyled; otherwise every inline child is
        // appended recursively with its styles.
        buildAnnotatedString {
            if (textOverride != null) {
                append(textOverride)
            } else {
                node.children().forEach { appendInline(this, it, palette) }
            }
        }
    }
    // The measured layout backs the tap-to-character hit test below; only text that
    // contains links gets a tap handler.
    val hasLinks = remember(annotated) {
        // Searching the whole string once decides whether this text needs a tap handler and a
        // stored layout at all.
        annotated.getStringAnnotations("URL", 0, annotated.length).isNotEmpty()
    }
    // Holds the latest text layout, needed to map a tap position to a character offset.
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    Text(
        text = annotated,
        modifier = if (!hasLinks) {
            Modifier
        } else {
            // Keyed on the annotated string so a rebuilt text gets a fresh handler that sees the
            // current annotations.
            Modifier.pointerInput(annotated) {
                detectTapGestures { offset ->
                    val result = layout ?: return@detectTapGestures
                    val index = result.getOffsetForPosition(offset)
                    // A zero-length query range at the tapped index returns the annotations
                    // covering that character; the first one wins.
                    annotated.getStringAnnotations("URL", index, index)
                        .firstOrNull()
                        ?.let { runCatching { uriHandler.openUri(it.item) } }
                }
            }
        },
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = align,
        lineHeight = lineHeight,
        onTextLayout = { if (hasLinks) layout = it },
    )
}

/**
 * Recursively appends one inline node. Style nodes wrap their children in a pushed SpanStyle, so
 * nested emphasis combines, for example bold inside italic renders bold italic.
 */
private fun appendInline(builder: AnnotatedString.Builder, node: Node, palette: ZlinPalette) {
    // Soft and hard line breaks both become a newline, so source line wrapping within a paragraph
    // is kept in the preview.
    when (node) {
        is TextNode -> builder.append(node.literal)
        is SoftLineBreak, is HardLineBreak -> builder.append("\n")
        is Emphasis -> builder.withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
            appendChildren(this, node, palette)
        }
        is StrongEmphasis -> builder.withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            appendChildren(this, node, palette)
        }
        is Strikethrough -> builder.withStyle(
            SpanStyle(textDecoration = TextDecoration.LineThrough),
        ) { appendChildren(this, node, palette) }
        is HighlightNode -> builder.withStyle(SpanStyle(background = palette.markBg)) {
            appendChildren(this, node, palette)
        }
        is Code -> builder.withStyle(
            SpanStyle(
                color = palette.text,
                fontSize = Md.codeInline,
                fontFamily = FontFamily.Monospace,
                background = palette.bgCode,
            ),
        ) { append(node.literal) } // code spans take the literal as-is
        is Link -> builder.withStyle(
            SpanStyle(color = palette.accent, textDecoration = TextDecoration.Underline),
        ) {
            // The current length before the children are appended marks where the link text
            // starts; the annotation then covers exactly the appended link text.
            val start = length
            appendChildren(this, node, palette)
            // A link with no destination still gets an annotation, carrying an empty string.
            addStringAnnotation(tag = "URL", annotation = node.destination.orEmpty(), start = start, end = length)
        }
        is Image -> {
            // Images are not loaded; their alt text comes from the plain text of the image node's
            // children.
            val alt = ZlinMarkdown.plainText(node).ifEmpty { "" }
            builder.withStyle(
                SpanStyle(color = palette.textMuted, fontSize = Md.codeInline, background = palette.bgCode),
            ) { append("" + alt) } // images render as their alt text
        }
        is HtmlInline -> builder.append(node.literal)
        is CustomNode -> appendChildren(builder, node, palette) // unknown extension: keep text
        else -> if (node.firstChild != null) appendChildren(builder, node, palette)
    }
}

/**
 * Appends every child in sibling order; a node without children appends nothing.
 */
private fun appendChildren(builder: AnnotatedString.Builder, node: Node, palette: ZlinPalette) {
    var child = node.firstChild
    while (child != null) {
        appendInline(builder, child, palette)
        child = child.next
    }
}

/** Text style matching the preview's body paragraphs (body size and line height). */
val previewBodyStyle: TextStyle
    get() = TextStyle(fontSize = Md.body, lineHeight = Md.bodyLine)
