package com.norneno.vpn

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import kotlinx.coroutines.test.StandardTestDispatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import org.robolectric.shadows.ShadowLooper
import stubs.ControlPlane

/** The compose rule of these tests: effects run on a test dispatcher that the main thread drives. */
@OptIn(ExperimentalTestApi::class)
fun appComposeRule(): ComposeTestRule = createEmptyComposeRule(StandardTestDispatcher())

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

    /** Every text on the screen, top to bottom. */
    fun texts(): List<String> = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    override fun close() {
        scenario?.close()
        server.stop()
    }
}
