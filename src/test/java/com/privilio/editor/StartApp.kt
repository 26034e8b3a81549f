package com.privilio.editor

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The README's start command (not part of the test run): starts MainActivity under Robolectric,
 * prints the texts on its screen and saves a screenshot to target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
class StartApp : AppTest() {
    @Test fun showScreen() {
        start()
        println("screen: " + screenTexts().joinToString(" | "))
        runCatching {
            val file = File("target/start-screen.png")
            file.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.absolutePath}")
        }.onFailure { println("no screenshot on this machine (needs Robolectric's native graphics, on x86 only): $it") }
    }
}
