/*
 * Runs the data-layer rules without the UI. The session and recent-file codecs are round-tripped
 * and fed damaged text, the Prefs recent list is exercised on a DataStore cleared first, and
 * TextCodec is checked for charset detection and save-name rules. It runs under Robolectric
 * because Prefs.init needs an application context.
 */
package com.privilio.editor.rules

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.privilio.editor.data.Prefs
import com.privilio.editor.data.RecentFile
import com.privilio.editor.data.RecentsCodec
import com.privilio.editor.data.Session
import com.privilio.editor.data.SessionCodec
import com.privilio.editor.data.SessionTab
import com.privilio.editor.data.TextCodec
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Rules under the session, open/save and recent-file jobs. */
@RunWith(AndroidJUnit4::class)
class DataRulesTest {
    @Test fun sessionCodecRoundTripsAndRecoversFromDamage() {
        val tabs = listOf(
            SessionTab(null, null, true, "第一行\n| a | b |"),
            SessionTab("content://docs/a%20b.md", "a b.md", false, null),
        )
        // Null fields, a newline and "|" inside the tab text all survive the round trip.
        assertEquals(Session(tabs, 1), SessionCodec.decode(SessionCodec.encode(Session(tabs, 1))))
        // Past MAX_TABS tabs are dropped and the active index is clamped into the rest.
        val many = List(25) { SessionTab(null, "t$it", false, "") }
        val capped = SessionCodec.decode(SessionCodec.encode(Session(many, 24)))
        // This relies on MAX_TABS being below 25.
        assertEquals(SessionCodec.MAX_TABS, capped.tabs.size)
        assertEquals(SessionCodec.MAX_TABS - 1, capped.active)
        // A short line is skipped, an unknown version gives nothing.
        assertEquals(1, SessionCodec.decode("v1\nbroken\n-|-|1|-\nactive=x").tabs.size)
        assertEquals(Session(emptyList(), 0), SessionCodec.decode("v2\n-|-|0|-"))
    }

    @Test fun recentsCodecKeepsOrderAndFallsBackToThePathName() {
        val list = listOf(RecentFile("content://docs/a.md", "甲.md"), RecentFile("content://docs/b.md", "b.md"))
        assertEquals(list, RecentsCodec.decode(RecentsCodec.encode(list)))
        // The uri is stored Base64-encoded. A "-" name falls back to the last path segment,
        // "c.md", and a line without "|" is skipped.
        val uri = java.util.Base64.getEncoder().encodeToString("content://x/docs/c.md".toByteArray())
        assertEquals(listOf(RecentFile("content://x/docs/c.md", "c.md")), RecentsCodec.decode("v1\n$uri|-\nno-separator"))
    }

    @Test fun prefsRecentListMovesReopenedFirstCapsAtTenAndRemoves() = runBlocking {
        Prefs.init(ApplicationProvider.getApplicationContext())
        // Clears the store so that recents from other tests do not leak in.
        Prefs.requireStore().edit { it.clear() }
        for (i in 1..11) Prefs.addRecent("u$i", "n$i")
        Prefs.addRecent("u5", "again")
        val uris = Prefs.recents().map { it.uri }
        // Eleven adds keep the ten newest, so u1 is dropped; re-adding u5 moves it to the front
        // under its new name without duplicating it.
        assertEquals(listOf("u5", "u11", "u10", "u9", "u8", "u7", "u6", "u4", "u3", "u2"), uris)
        assertEquals("again", Prefs.recents().first().name)
        Prefs.removeRecent("u11")
        // After u11 is removed, u10 moves up to second place.
        assertEquals(listOf("u5", "u10"), Prefs.recents().take(2).map { it.uri })
    }

    @Test fun textCodecDecodesBomsUtf8AndGbk() {
        val text = "标题 # ok"
        // The prefixes EF BB BF, FE FF and FF FE select UTF-8, UTF-16BE and UTF-16LE; GBK bytes
        // without a BOM still decode to the same text.
        assertEquals(text, TextCodec.decode(byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()) + text.toByteArray()))
        assertEquals(text, TextCodec.decode(byteArrayOf(0xFE.toByte(), 0xFF.toByte()) + text.toByteArray(Charsets.UTF_16BE)))
        assertEquals(text, TextCodec.decode(byteArrayOf(0xFF.toByte(), 0xFE.toByte()) + text.toByteArray(Charsets.UTF_16LE)))
        assertEquals(text, TextCodec.decode(text.toByteArray(charset("GBK"))))
        // A BOM with nothing after it decodes to an empty string.
        assertEquals("", TextCodec.decode(byteArrayOf(0xFF.toByte(), 0xFE.toByte())))
    }

    @Test fun saveNamesGetAMarkdownExtension() {
        // The name is trimmed and given .md. "Notes.TXT" keeps its extension, in any letter case,
        // while ".gz" gets .md appended. "/" becomes "_", a leading-dot name still gets .md, and a
        // blank name becomes 未命名.md.
        assertEquals("笔记.md", TextCodec.withMdExtension(" 笔记 "))
        assertEquals("Notes.TXT", TextCodec.withMdExtension("Notes.TXT"))
        assertEquals("a_b.tar.gz.md", TextCodec.withMdExtension("a/b.tar.gz"))
        assertEquals(".bashrc.md", TextCodec.withMdExtension(".bashrc"))
        assertEquals("未命名.md", TextCodec.withMdExtension("  "))
        assertTrue(TextCodec.isMarkdownName("x.markdown"))
    }
}
