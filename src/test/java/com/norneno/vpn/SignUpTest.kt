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

    @Test fun welcomeFallsBackWhenTheServerCannotBeReachedAndLinksToTheLegalPages() {
        run = AppRun(compose)
        run.server.stop()
        run.launch().waitFor("Secure servers around the world.")
        run.tap("Privacy")
        val view = shadowOf(run.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.dataString!!, view.dataString!!.endsWith("/privacidad.html?lang=en"))
    }

    @Test fun registeringCreatesTheAccountAndShowsMain() {
        run = AppRun(compose).launch()
        run.waitFor("Get NorneNo")
        run.tap("Get NorneNo")
        run.waitFor("Create your account")
        run.type("email", "new@example.com")
        run.type("password", "long-enough")
        run.tap("I accept the terms and the privacy policy")
        run.tapTag("submit")
        run.waitFor("Ready to connect")
        assertNotNull(run.server.accounts["new@example.com"])
        assertNotNull(run.container.tokens.token)
    }

    @Test fun theFormsOwnChecksStopRegisteringBeforeAnyCall() {
        run = AppRun(compose).launch()
        run.waitFor("Get NorneNo")
        run.tap("Get NorneNo")
        run.type("email", "not-an-email")
        run.type("password", "long-enough")
        run.tapTag("submit")
        run.waitFor("Enter a valid email.")
        run.clear("email")
        run.type("email", "ok@example.com")
        run.clear("password")
        run.type("password", "short")
        run.tapTag("submit")
        run.waitFor("The password needs at least 8 characters.")
        run.type("password", "-but-now-long")
        run.tapTag("submit")
        run.waitFor("Accept the terms to continue.")
        assertTrue(run.server.accounts.isEmpty())
    }

    @Test fun aTakenEmailShowsTheConflict() {
        run = AppRun(compose).signedIn("taken@example.com").also { it.container.auth.logout() }.launch()
        run.waitFor("Get NorneNo")
        run.tap("Get NorneNo")
        run.type("email", "taken@example.com")
        run.type("password", "long-enough")
        run.tap("I accept the terms and the privacy policy")
        run.tapTag("submit")
        run.waitFor("That email is already registered.")
    }

    @Test fun loginWithTheRightPasswordShowsMainAndAWrongOneTheCredentialsMessage() {
        run = AppRun(compose).signedIn("ana@example.com").also { it.container.auth.logout() }.launch()
        run.waitFor("I already have an account")
        run.tap("I already have an account")
        run.type("email", "ana@example.com")
        run.type("password", "wrong-pass")
        run.tapTag("submit")
        run.waitFor("Wrong email or password.")
        run.clear("password")
        run.type("password", "secret-pass")
        run.tapTag("submit")
        run.waitFor("Ready to connect")
    }

    @Test fun loginWithoutANetworkSaysSo() {
        run = AppRun(compose).launch()
        run.waitFor("I already have an account")
        run.server.stop()
        run.tap("I already have an account")
        run.type("email", "ana@example.com")
        run.type("password", "secret-pass")
        run.tapTag("submit")
        run.waitFor("No connection to the server. Check your network.")
    }
}
