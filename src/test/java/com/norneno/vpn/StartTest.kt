package com.norneno.vpn

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norneno.vpn.ui.bootLoggedIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.net.ServerSocket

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

    @Test fun aBootCheckCancelledInFlightKeepsTheSession() {
        run = AppRun(compose).signedIn()
        val container = run!!.container
        // A server that takes the request and never answers keeps the account fetch in flight.
        ServerSocket(0).use { silent ->
            container.settings.baseUrl = "http://127.0.0.1:${silent.localPort}/v1"
            container.api.invalidate()
            runBlocking {
                val check = launch(Dispatchers.IO) { bootLoggedIn(container) }
                // accept returns once the request has connected, so the cancel lands while the
                // fetch is still waiting for an answer. use then closes the accepted socket.
                silent.accept().use { check.cancelAndJoin() }
            }
        }
        // A cancelled check is not a rejection, so the session token must survive.
        assertNotNull(container.tokens.token)
    }
}
