/*
 * Drives the editor screen through Compose test nodes: each test calls start(), some with a block
 * that sets Prefs first, then types, clicks and waits for the texts the UI shows. Tabs are counted
 * by their "×" close controls and unsaved tabs by their "●" markers, so both helpers rely on those
 * glyphs appearing once per tab. Stored state is polled with runBlocking inside waitFor, because
 * the writes land asynchronously, and restart() then shows whether the stored state is read back.
 */
package com.privilio.editor

import android.content.ClipboardManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.privilio.editor.data.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Editing jobs: start, edit, tabs, panes and preview, theme, session. */
@RunWith(AndroidJUnit4::class)
class EditorJobsTest : AppTest() {
    /**
     * onNode fails unless exactly one node accepts text input, so this works only while the editor
     * field is the single such node on screen.
     */
    private val editor get() = compose.onNode(hasSetTextAction())

    /**
     * Counts tabs by their "×" close controls.
     */
    private fun tabCount() = compose.onAllNodesWithText("×").fetchSemanticsNodes().size

    /**
     * Counts tabs carrying the unsaved "●" marker.
     */
    private fun dirtyDots() = compose.onAllNodesWithText("●").fetchSemanticsNodes().size

    @Test fun startOpensAnUntitledTabInTheStoredTheme() {
        start { Prefs.setTheme(true) }
        waitForText("浅色")
        assertEquals(1, tabCount())
        // With one tab open, the untitled name is found in two nodes, so it is shown somewhere
        // besides the tab title.
        assertEquals(2, compose.onAllNodesWithText("未命名.md").fetchSemanticsNodes().size)
    }

    @Test fun editingCountsAndMarksDirtyUntilTheTextIsBack() {
        start()
        editor.performTextInput("# 标题\nhello world")
        waitForText("字数 4")
        val texts = screenTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf("字符 16", "行数 2", "2:12")))
        assertEquals(1, dirtyDots())
        // Emptying the field brings the text back to its starting content, and the dirty marker
        // must then clear even though edits happened.
        editor.performTextReplacement("")
        waitFor { dirtyDots() == 0 }
    }

    @Test fun tabsOpenSwitchAndCloseAskingForADirtyOne() {
        start()
        click("+")
        waitFor { tabCount() == 2 }
        editor.performTextInput("draft")
        // Index 1 is the new tab holding "draft", so closing it asks for confirmation.
        closeTab(1)
        waitForText("关闭未保存的标签？")
        click("不保存，关闭")
        waitFor { tabCount() == 1 }
        // The remaining empty tab becomes active, so the counters read zero again.
        waitForText("字数 0")
        // Closing the last tab leaves a fresh untitled one.
        editor.performTextInput("x")
        // Closing the only tab, while it is dirty, still asks first; afterwards exactly one empty
        // tab is left.
        closeTab(0)
        click("不保存，关闭")
        waitForText("字数 0")
        assertEquals(1, tabCount())
    }

    @Test fun previewRendersMarkdownAndCopiesCode() {
        start()
        // The input mixes a heading, task items (one with a continuation paragraph), a table,
        // ==highlight==, a fenced kotlin block and a fenced block nested inside a list item.
        editor.performTextInput(
            "# 标题\n\n- [x] 完成\n\n  第二段\n- [ ] 待办\n\n| 列 | 值 |\n|---|---|\n| a | 1 |\n\n==重点==\n\n```kotlin\nval x = 1\n```\n\n- 步骤\n\n  ```\n  run()\n  ```\n",
        )
        click("预览")
        waitForText("复制")
        val texts = screenTexts()
        // "✓" is the checked task box, and "kotlin" is the code block's language label.
        assertTrue(texts.toString(), texts.containsAll(listOf("标题", "完成", "第二段", "待办", "✓", "列", "a", "重点", "kotlin", "val x = 1")))
        // Waits until no text field remains, meaning the preview has replaced the editor.
        waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        // The first copy control belongs to the top-level kotlin block.
        compose.onAllNodesWithText("复制")[0].performClick()
        val clipboard = ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSystemService(ClipboardManager::class.java)
        assertEquals("val x = 1", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
        waitForText("已复制")
        // The copy control of a code block inside a list item.
        waitFor { compose.onAllNodes(isRoot()).fetchSemanticsNodes().size == 1 }
        compose.onAllNodesWithText("复制")[1].performClick()
        // Advances one frame so the click's clipboard write has happened before the clipboard is
        // read.
        compose.mainClock.advanceTimeByFrame()
        assertEquals("run()", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test fun themeToggleIsStoredAndSurvivesARestart() {
        start { Prefs.setTheme(false) }
        waitForText("深色")
        click("深色")
        waitForText("浅色")
        // Prefs.theme() suspends, so runBlocking inside waitFor polls until the toggle's write is
        // stored.
        waitFor { runBlocking { Prefs.theme() } == true }
        restart()
        waitForText("浅色")
    }

    @Test fun sessionComesBackAfterARestart() {
        start()
        editor.performTextInput("first")
        click("+")
        waitFor { tabCount() == 2 }
        editor.performTextInput("second tab")
        // The session stores the tabs' texts in tab order; waiting here makes sure restart() finds
        // both texts.
        waitFor { runBlocking { Prefs.session().tabs.map { it.text } } == listOf("first", "second tab") }
        // The tab's start: Robolectric's text is so narrow that the × target covers the title.
        compose.onAllNodesWithText("未命名.md")[1].performTouchInput { click(centerLeft) }
        // Switching to the first tab stores active index 0.
        waitFor { runBlocking { Prefs.session().active } == 0 }
        restart()
        waitForText("first")
        assertEquals(2, tabCount())
        assertEquals(2, dirtyDots())
        // Only the active tab's text is on screen, and neither tab was ever saved, so both keep
        // their dirty markers after the restart.
        assertFalse(screenTexts().contains("second tab"))
    }
}
