package com.norneno.vpn

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowLooper
import stubs.ControlPlane

/** The compose rule of these tests: effects run on the main thread, as on a device. */
@OptIn(ExperimentalTestApi::class)
fun appComposeRule(): ComposeTestRule = createEmptyComposeRule(Dispatchers.Main)

/**
 * One run of the app as a user starts it: the control-plane stand-in on 127.0.0.1, the app's own
 * server setting pointed at it, then MainActivity launched.
 */
class AppRun(val compose: ComposeTestRule) : AutoCloseable {
    val server = ControlPlane.start()
    val app: PryApp = ApplicationProvider.getApplicationContext()
    val container get() = app.container
    private var scenario: ActivityScenario<MainActivity>? = null

    init {
        // The view-model factory keeps the first test's Application in a static; each run has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        app.getSharedPreferences("norneno_settings", Context.MODE_PRIVATE).edit()
            .putString("base_url", server.baseUrl).commit()
    }

    /** Signs up on the server and stores the token the way the app does. */
    fun signedIn(email: String = "ana@example.com", plan: String = "norneno"): AppRun = apply {
        kotlinx.coroutines.runBlocking { container.auth.register(email, "secret-pass", plan) }
    }

    fun launch(): AppRun = apply { scenario = ActivityScenario.launch(MainActivity::class.java) }

    fun activity(block: (MainActivity) -> Unit) = scenario!!.onActivity(block)

    fun recreate() { scenario!!.recreate() }

    /** Waits, letting the main looper run, until a node with [text] shows. */
    fun waitFor(text: String, substring: Boolean = false, timeoutMs: Long = 30_000) {
        try {
            compose.waitUntil(timeoutMs) {
                ShadowLooper.idleMainLooper()
                compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: Throwable) {
            throw AssertionError("\"$text\" not shown; the screen shows ${texts()}", e)
        }
    }

    fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
        compose.waitUntil(timeoutMs) { ShadowLooper.idleMainLooper(); condition() }
    }

    /** Taps the node with [text], wherever the scroll has it. */
    fun tap(text: String) = click(compose.onNodeWithText(text))

    fun tapTag(tag: String) = click(onTag(tag))

    /** The node tagged [tag], once the screen that has it shows. */
    private fun onTag(tag: String): SemanticsNodeInteraction {
        waitUntil { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNodeWithTag(tag)
    }

    private fun click(node: SemanticsNodeInteraction) {
        node.performSemanticsAction(SemanticsActions.OnClick)
        ShadowLooper.idleMainLooper()
    }

    fun clear(tag: String) = onTag(tag).performTextClearance()

    fun type(tag: String, text: String) {
        onTag(tag).performTextInput(text)
    }

    /** Every text on the screen, top to bottom. */
    fun texts(): List<String> = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    override fun close() {
        scenario?.close()
        server.stop()
    }
}
