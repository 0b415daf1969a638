package com.norneno.vpn

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.ControlPlane

/** The Account tab: the account, the server setting, export, log out and delete. */
@RunWith(AndroidJUnit4::class)
class AccountTest {
    @get:Rule val compose = appComposeRule()
    private lateinit var run: AppRun

    @After fun tearDown() { run.close() }

    private fun open(plan: String = "plus") {
        run = AppRun(compose).signedIn("eva@example.com", plan).launch()
        run.waitFor("Ready to connect")
        run.tap("Account")
        run.waitFor("eva@example.com")
    }

    @Test fun theAccountShowsAndLoggingOutReturnsToWelcome() {
        open()
        assertTrue(run.texts().containsAll(listOf("NorneNo Plus", "0 / 5")))
        run.tap("Log out")
        run.waitFor("Get NorneNo")
        assertNull(run.container.tokens.token)
    }

    @Test fun deletingTheAccountTakesTwoStepsAndReturnsToWelcome() {
        open("pro")
        assertTrue(run.texts().contains("Unlimited"))
        run.tap("Delete account")
        run.waitFor("This deletes your account and its data for good.")
        assertEquals(1, run.server.accounts.size)
        run.tap("Delete for good")
        run.waitFor("Get NorneNo")
        assertTrue(run.server.accounts.isEmpty())
    }

    @Test fun exportHandsTheJsonToTheShareSheet() {
        open()
        run.tap("Export my data")
        run.waitUntil { shadowOf(run.app).peekNextStartedActivity() != null }
        val chooser = shadowOf(run.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("\"email\":\"eva@example.com\""))
    }

    @Test fun aSavedServerUrlIsTheOneTheNextCallGoesTo() {
        open()
        ControlPlane.start().use { other ->
            run.compose.onNode(hasSetTextAction()).apply { performTextClearance() }.performTextInput(other.baseUrl)
            run.tap("Save URL")
            // The other server has never seen this account's token.
            run.tap("Export my data")
            run.waitFor("Wrong email or password.")
            assertEquals(other.baseUrl, run.container.settings.baseUrl)
        }
    }

    private fun <T> ControlPlane.use(block: (ControlPlane) -> T): T = try { block(this) } finally { stop() }
}
