/*
 * Each test first writes update.json and test.apk into target/stub/www with serve(), then starts
 * the app and drives the check, download and install steps through the File menu and its dialogs.
 * The manifest names the apk's size and SHA-256, so the same bytes set the size label, the
 * checksum verification and the downloaded copy compared at the end. A later serve() call in the
 * same test changes what the next check reads.
 */
package com.privilio.editor

import android.content.Intent
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.privilio.editor.data.Prefs
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Update jobs against the update server stand-in (stubs/update-server.sh serves target/stub/www). */
@RunWith(AndroidJUnit4::class)
class UpdateJobsTest : AppTest() {
    /**
     * 3072 bytes whose values cycle through the byte range; 3072 / 1024 gives the "3 KB" label.
     */
    private val apk = ByteArray(3 * 1024) { it.toByte() }

    /** Writes the manifest that the stand-in serves, naming [apk] under the given checksum. */
    private fun serve(versionCode: Int, sha256: String = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }) {
        // A relative path, resolved from the test's working directory.
        val www = File("target/stub/www")
        File(www, "test.apk").writeBytes(apk)
        File(www, "update.json").writeText(
            """{"android": {"version": "1.2.0", "versionCode": $versionCode, "size": ${apk.size}, "sha256": "$sha256",
               "url": "https://updates.example/download/test.apk", "notes": "更快的预览"}}""",
        )
    }

    private fun checkFromMenu() {
        click("文件")
        click("检查更新…")
    }

    @Test fun checkDownloadAndInstallAnUpdate() {
        serve(versionCode = 2)
        start()
        checkFromMenu()
        waitForText("有新版本")
        // Shows the version with the size label, and the notes taken from the manifest.
        assertTrue(screenTexts().containsAll(listOf("v1.2.0 · 3 KB", "更快的预览")))
        click("下载更新")
        waitForText("可以安装了")
        click("安装")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The install intent points at a content uri under the app's own authority, and the file
        // behind it, cacheDir/update/update.apk, must hold exactly the served bytes.
        assertEquals("content://com.privilio.editor.updates/update/update.apk", intent.data.toString())
        assertTrue(apk.contentEquals(File(app.cacheDir, "update/update.apk").readBytes()))
    }

    @Test fun sameVersionIsUpToDateAndABadChecksumFailsWithRetry() {
        // versionCode 1 counts as up to date while 2 counts as newer, so the running build's
        // versionCode is 1 here.
        serve(versionCode = 1)
        start()
        checkFromMenu()
        waitForText("已是最新版本")
        click("关闭")
        // Waits until the dialog's extra root has gone before the menu is opened again.
        waitFor { compose.onAllNodes(isRoot()).fetchSemanticsNodes().size == 1 }
        // Sixty-four zeros never match the apk's digest, so the download fails verification; a
        // retry reads the same manifest and fails again.
        serve(versionCode = 2, sha256 = "0".repeat(64))
        checkFromMenu()
        click("下载更新")
        waitForText("更新没成功")
        waitForText("校验不通过", substring = true)
        click("重试")
        waitForText("更新没成功")
    }

    @Test fun autoCheckRunsQuietlyAtStartAndItsToggleIsStored() {
        serve(versionCode = 2)
        // Resetting the last check time to 0 makes the check at start due.
        start { Prefs.setLastUpdateCheckAt(0) }
        waitFor { runBlocking { Prefs.lastUpdateCheckAt() } > 0 }
        waitForText("新版本")
        // The quiet check shows a short notice rather than the dialog heading "有新版本".
        assertFalse(screenTexts().contains("有新版本"))
        click("文件")
        waitForText("有新版本 · 点此更新")
        click("启动时自动检查")
        // Turning the toggle off stores false.
        waitFor { !runBlocking { Prefs.autoCheckUpdate() } }
    }
}
