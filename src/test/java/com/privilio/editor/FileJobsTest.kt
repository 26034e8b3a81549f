package com.privilio.editor

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.FileNotFoundException
import org.junit.Before
import org.robolectric.Robolectric
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.privilio.editor.data.Prefs
import java.io.File
import java.nio.charset.Charset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** File jobs: open, save, save as, export HTML, print, recent files; pickers answered as the system does. */
@RunWith(AndroidJUnit4::class)
class FileJobsTest : AppTest() {
    /**
     * Each test gets a fresh folder, which is deleted after the test.
     */
    @get:Rule val folder = TemporaryFolder()

    /** The system's documents provider as a picker's answers reach the app: content uris with display names. */
    class Documents : ContentProvider() {
        private fun file(uri: Uri) = File(root, uri.lastPathSegment!!)
        override fun onCreate() = true
        override fun getType(uri: Uri) = "text/markdown"
        // Every query gets a one-row cursor holding only DISPLAY_NAME, taken from the last uri
        // segment; the projection, selection and sort order are ignored. This is how a tab comes
        // to be titled "draft.md".
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        // A read of a missing file throws FileNotFoundException, which the recent-files test
        // relies on. Any other mode goes to ParcelFileDescriptor.open with the parsed mode string.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            if (mode.startsWith("r") && !file(uri).exists()) throw FileNotFoundException(uri.toString())
            else ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
        // Inserts, deletes and updates change nothing: insert returns null and the others report
        // zero rows.
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        // Static, because Robolectric creates the provider instance itself. Being lateinit, it
        // throws if it is read before documents() has run.
        companion object { lateinit var root: File }
    }

    @Before fun documents() {
        Documents.root = folder.root
        // Registers the provider under authority "docs", which matches the uris that pick()
        // builds.
        Robolectric.setupContentProvider(Documents::class.java, "docs")
    }

    private val editor get() = compose.onNode(hasSetTextAction())

    /**
     * newFile fails if the name already exists, so each name can be created only once per test.
     */
    private fun file(name: String, bytes: ByteArray) = folder.newFile(name).apply { writeBytes(bytes) }

    /** Runs a file-menu entry and answers the picker it starts with [file]; returns the picker's intent. */
    private fun pick(entry: String, file: File?): Intent {
        click("文件")
        click(entry)
        // Holds the request captured inside the onActivity lambda.
        lateinit var asked: Intent
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // Takes the intent of the activity that the menu entry started for a result.
            asked = shadow.nextStartedActivityForResult.intent
            // When file is null, the answer is RESULT_OK with no data uri, and the caller inspects
            // only the request.
            shadow.receiveResult(asked, Activity.RESULT_OK, Intent().setData(file?.let { Uri.parse("content://docs/${it.name}") }))
        }
        return asked
    }

    /**
     * Recent names, newest first.
     */
    private fun recents() = runBlocking { Prefs.recents() }.map { it.name }

    @Test fun openDecodesEachEncodingIntoItsOwnTabAndRecents() {
        start()
        val asked = pick("打开…", file("utf8.md", "# 你好 UTF-8".toByteArray()))
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.action)
        assertTrue(asked.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.contains("text/markdown"))
        // The persistable-grant flag lets the app keep access to the uri after a restart.
        assertTrue(asked.flags and Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION != 0)
        waitForText("# 你好 UTF-8")
        // The GBK bytes carry no BOM, so the decoder has to tell them apart from UTF-8.
        pick("打开…", file("gbk.md", "中文 GBK".toByteArray(Charset.forName("GBK"))))
        waitForText("中文 GBK")
        // The FF FE prefix is the UTF-16LE byte order mark.
        pick("打开…", file("utf16.md", byteArrayOf(0xFF.toByte(), 0xFE.toByte()) + "带 BOM".toByteArray(Charsets.UTF_16LE)))
        waitForText("带 BOM")
        // Three opens from a fresh start leave three tabs, so the first open took the place of the
        // untouched untitled tab.
        assertEquals(3, compose.onAllNodesWithText("×").fetchSemanticsNodes().size)
        waitFor { recents() == listOf("utf16.md", "gbk.md", "utf8.md") }
    }

    @Test fun saveWritesInPlaceAndAnUntitledTabGoesToSaveAs() {
        start()
        val doc = file("note.md", "old".toByteArray())
        pick("打开…", doc)
        waitForText("old")
        // The text is replaced wholesale, so after saving the file must hold only the new text,
        // with nothing of "old" left.
        editor.performTextReplacement("new text")
        waitForText("●")
        click("文件")
        click("保存")
        waitForText("已保存")
        assertEquals("new text", doc.readText())
        assertTrue(compose.onAllNodesWithText("●").fetchSemanticsNodes().isEmpty())
        // A new tab has no uri, so Save falls back to a create-document request titled with the
        // tab's name.
        click("+")
        val asked = pick("保存", null)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.action)
        assertEquals("未命名.md", asked.getStringExtra(Intent.EXTRA_TITLE))
    }

    @Test fun saveAsWritesTheFileAndTheTabTakesIt() {
        start()
        editor.performTextInput("# 草稿")
        val target = file("draft.md", ByteArray(0))
        val asked = pick("另存为…", target)
        assertEquals("未命名.md", asked.getStringExtra(Intent.EXTRA_TITLE))
        waitForText("已保存")
        assertEquals("# 草稿", target.readText())
        // The tab takes the display name that the provider's query returns.
        waitForText("draft.md")
        assertTrue(compose.onAllNodesWithText("●").fetchSemanticsNodes().isEmpty())
        waitFor { recents().size == 1 }
    }

    @Test fun exportHtmlWritesAStyledPage() {
        start()
        editor.performTextInput("# 标题\n\n```kotlin\nval x = 1\n```\n")
        val target = file("out.html", ByteArray(0))
        val asked = pick("导出 HTML…", target)
        // The suggested export name swaps .md for .html.
        assertEquals("未命名.html", asked.getStringExtra(Intent.EXTRA_TITLE))
        waitForText("已导出 HTML")
        val html = target.readText()
        // The page title is the tab name without its extension, and the page carries the
        // copy-button styles and the highlighted code spans.
        assertTrue(html.contains("<title>未命名</title>"))
        assertTrue(html.contains(".code-copy"))
        assertTrue(html.contains("<h1>标题</h1>"))
        assertTrue(html.contains("<span class=\"t-keyword\">val</span>"))
    }

    @Test fun printLoadsThePrintPageIntoAWebView() {
        start()
        editor.performTextInput("- [x] 打印")
        click("文件")
        click("打印 / 导出 PDF…")
        // Reads ZlinPrinter's private activeWebView field by reflection and waits until the print
        // job has set it.
        val field = com.privilio.editor.export.ZlinPrinter::class.java.getDeclaredField("activeWebView").apply { isAccessible = true }
        waitFor { field.get(com.privilio.editor.export.ZlinPrinter) != null }
        // The shadow records the HTML most recently loaded with loadDataWithBaseURL.
        val page = shadowOf(field.get(com.privilio.editor.export.ZlinPrinter) as android.webkit.WebView).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("<title>未命名</title>"))
        assertTrue(page.contains(".task-box.checked"))
        assertTrue(page.contains("<span class=\"task-box checked\">✓</span><span class=\"task-text\">打印</span>"))
    }

    @Test fun recentFilesOpenDropTheUnreadableAndClear() {
        start()
        val kept = file("kept.md", "kept text".toByteArray())
        val gone = file("gone.md", "gone text".toByteArray())
        pick("打开…", kept)
        pick("打开…", gone)
        waitFor { recents() == listOf("gone.md", "kept.md") }
        // Tabs are kept(0) and gone(1); the tab for gone.md is closed and its file deleted, so
        // reopening it from recents fails to read.
        closeTab(1)
        gone.delete()
        click("文件")
        click("gone.md")
        waitForText("已从最近记录中移除", substring = true)
        waitFor { recents() == listOf("kept.md") }
        // With kept.md's tab closed, opening it from recents has to read the file again.
        closeTab(0)
        click("文件")
        click("kept.md")
        waitForText("kept text")
        click("文件")
        click("清空最近记录")
        waitFor { recents().isEmpty() }
    }
}
