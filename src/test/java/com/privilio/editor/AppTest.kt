package com.privilio.editor

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.privilio.editor.data.Prefs
import com.privilio.editor.update.UpdateManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Rule

/** Base of the job tests: MainActivity started as a user starts it, on preferences left empty. */
abstract class AppTest {
    // A standard test dispatcher runs the app's coroutines on the main thread, as the app's own does.
    @get:Rule val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())
    protected lateinit var scenario: ActivityScenario<MainActivity>

    protected fun start(prepare: suspend () -> Unit = {}) {
        Prefs.init(ApplicationProvider.getApplicationContext())
        runBlocking {
            Prefs.requireStore().edit { it.clear() }
            // No update check at start unless a test asks for one.
            Prefs.setLastUpdateCheckAt(System.currentTimeMillis())
            prepare()
        }
        // UpdateManager lives as long as the process, which here holds every test: start it afresh.
        UpdateManager::class.java.getDeclaredField("mutableState").apply { isAccessible = true }
            .let { @Suppress("UNCHECKED_CAST") (it.get(UpdateManager) as MutableStateFlow<UpdateManager.State>).value = UpdateManager.State.Idle }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The app's timers (toast, autosave, preview) run only as far as waitFor moves the clock.
        compose.mainClock.autoAdvance = false
        waitForText("字数 0")
    }

    /** Closes the activity and starts it again, as a user's next start of the app. */
    protected fun restart() {
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After fun close() {
        if (::scenario.isInitialized) scenario.close()
    }

    protected fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Lets the app's timers (autosave, preview) run while waiting until [done]. */
    protected fun waitFor(done: () -> Boolean) = compose.waitUntil(5_000) {
        compose.mainClock.advanceTimeBy(50)
        done()
    }

    protected fun click(text: String) {
        waitForText(text)
        // Lets menus and dialogs finish opening before the touch.
        compose.mainClock.advanceTimeBy(300)
        compose.onNodeWithText(text).performClick()
        compose.mainClock.advanceTimeByFrame()
    }

    /** Closes tab [index] once no menu or dialog is left over the screen to take the touch. */
    protected fun closeTab(index: Int) {
        waitFor { compose.onAllNodes(isRoot()).fetchSemanticsNodes().size == 1 }
        compose.onAllNodesWithText("×")[index].performClick()
    }

    /** Every text on the screen, in tree order. */
    protected fun screenTexts(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
}
