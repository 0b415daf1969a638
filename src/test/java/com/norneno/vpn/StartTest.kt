package com.norneno.vpn

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    @get:Rule val compose = appComposeRule()
    private var run: AppRun? = null

    @After fun tearDown() { run?.close() }

    @Test fun withoutTokenTheStartShowsWelcomeWithTheNetworkLine() {
        run = AppRun(compose).launch()
        run!!.waitFor("7 servers in 6 countries · high demand right now")
    }

    @Test fun withAnAcceptedTokenTheStartShowsMain() {
        run = AppRun(compose).signedIn().launch()
        run!!.waitFor("Ready to connect")
    }

    @Test fun aTokenTheServerRejectsIsDroppedAndWelcomeShows() {
        run = AppRun(compose)
        run!!.container.tokens.token = "not-a-token"
        run!!.launch().waitFor("I already have an account")
        assertNull(run!!.container.tokens.token)
    }
}
