/*
 * Plain JVM tests of TabList.nextActiveAfterClose and the WordCount counters, with no Android
 * runtime involved.
 */
package com.privilio.editor.rules

import com.privilio.editor.ui.TabList
import com.privilio.editor.ui.WordCount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Rules under the tab and status-bar jobs. */
class EditorRulesTest {
    @Test fun closingATabPicksTheNextActive() {
        val ids = listOf(1L, 2L, 3L)
        // Closing the active middle tab moves to its right neighbour, while closing the active
        // last tab moves left. Closing an inactive or unknown tab keeps the active one, and
        // closing the only tab gives null.
        assertEquals(3L, TabList.nextActiveAfterClose(ids, closing = 2, active = 2))
        assertEquals(2L, TabList.nextActiveAfterClose(ids, closing = 3, active = 3))
        assertEquals(1L, TabList.nextActiveAfterClose(ids, closing = 3, active = 1))
        assertEquals(1L, TabList.nextActiveAfterClose(ids, closing = 9, active = 2))
        assertNull(TabList.nextActiveAfterClose(listOf(1L), closing = 1, active = 1))
    }

    @Test fun wordCountCountsCjkPerCharacterAndLatinPerWord() {
        // "你好" counts as 2 words, and "it's", "a", "well-known" and "fact" count as 4, so 6: the
        // apostrophe and hyphen keep a word together and the tab separates words.
        assertEquals(6, WordCount.words("你好 it's a well-known\tfact"))
        assertEquals(0, WordCount.words(""))
        // A trailing newline starts an empty third line.
        assertEquals(3, WordCount.lines("a\nb\n"))
        // All 7 characters count, the newline and the space included.
        assertEquals(7, WordCount.chars("a\nb 你好!"))
    }

    @Test fun lineColumnIsOneBasedAndClampsTheCursor() {
        assertEquals(1 to 1, WordCount.lineColumn("ab\ncd", 0))
        assertEquals(2 to 2, WordCount.lineColumn("ab\ncd", 4))
        assertEquals(2 to 3, WordCount.lineColumn("ab\ncd", 99))
    }
}
