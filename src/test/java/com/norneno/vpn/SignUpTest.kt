package com.norneno.vpn

import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Welcome, Register and Login as a new user goes through them. */
@RunWith(AndroidJUnit4::class)
class SignUpTest {
    @get:Rule val compose = appComposeRule()
    private lateinit var run: AppRun

    @After fun tearDown() { run.close() }

    /** From Welcome through [link], fills the form in and sends it. */
    private fun submit(link: String, email: String, password: String, acceptTerms: Boolean = false) {
        run.waitFor(link)
        run.tap(link)
        run.type("email", email)
        run.type("password", password)
        // The terms box starts unticked, so the form's terms check fails unless the caller asks
        // for the tap.
        if (acceptTerms) run.tap("I accept the terms and the privacy policy")
        run.tapTag("submit")
    }

    @Test fun welcomeFallsBackWhenTheServerCannotBeReachedAndLinksToTheLegalPages() {
        run = AppRun(compose)
        // With the server stopped before launch, the network line cannot load, so Welcome shows
        // its fixed tagline instead of the counts.
        run.server.stop()
        run.launch().waitFor("Secure servers around the world.")
        run.tap("Privacy")
        // The Privacy link starts an ACTION_VIEW activity, which Robolectric records without
        // opening a browser.
        val view = shadowOf(run.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The lang parameter follows the app language, English here because no language was
        // chosen.
        assertTrue(view.dataString!!, view.dataString!!.endsWith("/privacidad.html?lang=en"))
    }

    @Test fun registeringCreatesTheAccountAndShowsMain() {
        run = AppRun(compose).launch()
        submit("Get NorneNo", "new@example.com", "long-enough", acceptTerms = true)
        run.waitFor("Ready to connect")
        assertNotNull(run.server.accounts["new@example.com"])
        assertNotNull(run.container.tokens.token)
    }

    @Test fun theFormsOwnChecksStopRegisteringBeforeAnyCall() {
        run = AppRun(compose).launch()
        // The form checks one field per send, in order: first email, then password length, then
        // terms.
        submit("Get NorneNo", "not-an-email", "long-enough")
        run.waitFor("Enter a valid email.")
        run.clear("email")
        run.type("email", "ok@example.com")
        run.clear("password")
        run.type("password", "short")
        run.tapTag("submit")
        run.waitFor("The password needs at least 8 characters.")
        // type appends to the field, so the password becomes "short-but-now-long", which passes
        // the 8-character check.
        run.type("password", "-but-now-long")
        run.tapTag("submit")
        run.waitFor("Accept the terms to continue.")
        assertTrue(run.server.accounts.isEmpty())
    }

    @Test fun aTakenEmailShowsTheConflict() {
        run = AppRun(compose).signedIn("taken@example.com").also { it.container.auth.logout() }.launch()
        submit("Get NorneNo", "taken@example.com", "long-enough", acceptTerms = true)
        run.waitFor("That email is already registered.")
    }

    @Test fun loginWithTheRightPasswordShowsMainAndAWrongOneTheCredentialsMessage() {
        run = AppRun(compose).signedIn("ana@example.com").also { it.container.auth.logout() }.launch()
        submit("I already have an account", "ana@example.com", "wrong-pass")
        run.waitFor("Wrong email or password.")
        run.clear("password")
        run.type("password", "secret-pass")
        run.tapTag("submit")
        run.waitFor("Ready to connect")
    }

    @Test fun loginWithoutANetworkSaysSo() {
        run = AppRun(compose).launch()
        run.waitFor("I already have an account")
        // The server is stopped only after Welcome has loaded, so only the login call meets the
        // closed port.
        run.server.stop()
        submit("I already have an account", "ana@example.com", "secret-pass")
        run.waitFor("No connection to the server. Check your network.")
    }
}
