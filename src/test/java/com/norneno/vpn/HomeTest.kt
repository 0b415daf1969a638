package com.norneno.vpn

import android.Manifest
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norneno.vpn.data.vpn.NorneNoService
import com.norneno.vpn.domain.model.VpnConnectionState
import com.norneno.vpn.ui.screens.home.HomeViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/** The Home tab and the kill-switch overlay, signed in against the control-plane stand-in. */
@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule val compose = appComposeRule()
    private lateinit var run: AppRun

    @After fun tearDown() { run.close() }

    @Test fun nodesLoadAndTheRingConnectsThroughTheDisclosure() {
        run = AppRun(compose).signedIn().launch()
        // Probe times follow Robolectric's clock, so the node shown is whichever one was stored.
        val settings = run.container.settings
        // lastCity is only written once a node has been picked, so waiting for it first gives the
        // next line's !! a value without hardcoding which node wins.
        run.waitUntil { settings.lastCity != null }
        run.waitFor(settings.lastCity!!)
        // containsAll checks the three numbers as a set, so their order on screen does not matter.
        assertTrue(run.texts().containsAll(listOf("7", "6", "1")))

        // The host's part: VPN consent and the notification permission already given.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(run.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        run.tapTag("ring")
        run.waitFor("About the VPN connection")
        // Nothing may start before Accept. peek looks at the queue without consuming it, so the
        // later read still sees the first start.
        assertTrue(shadowOf(run.app).peekNextStartedService() == null)
        run.tap("Accept")
        run.waitUntil { shadowOf(run.app).peekNextStartedService() != null }
        // nextStartedService pops the intent, unlike peek, so any later check sees only newer
        // starts.
        val intent = shadowOf(run.app).nextStartedService
        assertEquals(NorneNoService.ACTION_CONNECT, intent.action)
        // Connecting probes and picks again, and stores the node it connects to.
        assertEquals(settings.selectedNodeId, intent.getStringExtra("node_id"))
        // Robolectric does not run a started service by itself. Building it with the captured
        // intent and calling startCommand plays Android's part, so the state can reach Connected.
        Robolectric.buildService(NorneNoService::class.java, intent).create().startCommand(0, 1)
        run.waitFor("Connected · ${settings.lastCity}")
    }

    @Test fun offlineTheErrorAndTheRememberedNodeShow() {
        run = AppRun(compose)
        run.container.settings.selectedNodeId = "de-fra-1"
        run.container.settings.lastCity = "Frankfurt"
        run.server.stop()
        val vm = HomeViewModel(run.app)
        // The view model starts loading on its own; loadingNodes going false marks that the failed
        // fetch has finished.
        run.waitUntil { !vm.ui.value.loadingNodes }
        assertEquals(run.app.getString(R.string.err_network), vm.ui.value.nodesError)
        // The settings were written before the view model was built, and with the server stopped
        // they are the only source of the selected node.
        assertEquals("Frankfurt", vm.ui.value.selected?.city)
        // Connecting while still offline falls back to the remembered node.
        vm.connect()
        run.waitUntil { shadowOf(run.app).peekNextStartedService() != null }
        assertEquals("de-fra-1", shadowOf(run.app).nextStartedService.getStringExtra("node_id"))
    }

    @Test fun theKillSwitchTogglesAndTheOverlayCoversEveryTabUntilTurnedOff() {
        run = AppRun(compose).signedIn().launch()
        run.waitFor("Ready to connect")
        run.tapTag("kill_switch")
        assertTrue(run.container.settings.killSwitch)
        run.tap("Account")
        // Setting the shared state directly stands in for a tunnel failure. The overlay is checked
        // while the Account tab is open, not only on Home.
        run.container.vpnState.set(VpnConnectionState.Blocked("Amsterdam"))
        run.waitFor("Internet blocked")
        run.tap("Turn off")
        assertFalse(run.container.settings.killSwitch)
        assertEquals(VpnConnectionState.Idle, run.container.vpnState.state.value)
        // The release intent is only queued here and never delivered to a service, yet the state
        // is already Idle.
        assertEquals(NorneNoService.ACTION_RELEASE_BLOCK, shadowOf(run.app).nextStartedService.action)
        run.waitUntil { run.texts().none { it == "Internet blocked" } }
    }
}
