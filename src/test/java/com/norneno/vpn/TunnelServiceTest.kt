package com.norneno.vpn

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norneno.vpn.data.vpn.NorneNoService
import com.norneno.vpn.domain.model.VpnConnectionState
import com.wireguard.crypto.Key
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import stubs.ControlPlane
import stubs.WireGuardNativeStandIn

/** The tunnel service as VpnController starts it; the test does the host's part of starting it. */
@RunWith(AndroidJUnit4::class)
class TunnelServiceTest {
    private lateinit var server: ControlPlane
    private val app: PryApp = ApplicationProvider.getApplicationContext()
    private val c get() = app.container

    @Before fun setUp() {
        server = ControlPlane.start()
        c.settings.baseUrl = server.baseUrl
        kotlinx.coroutines.runBlocking { c.auth.register("tun@example.com", "secret-pass", "plus") }
    }

    @After fun tearDown() { server.stop() }

    /**
     * Kept across deliveries, so disconnect and release reach the same instance, as Android would
     * with one running service.
     */
    private var service: ServiceController<NorneNoService>? = null

    /** Hands the intent VpnController sent to the service, created once, as Android would. */
    private fun deliverStartedService() {
        val intent: Intent = shadowOf(app).nextStartedService
        // create runs only for the first intent; later intents reuse the built service through
        // withIntent.
        service = (service ?: Robolectric.buildService(NorneNoService::class.java).create())
            .withIntent(intent).startCommand(0, 1)
    }

    private fun awaitState(check: (VpnConnectionState) -> Boolean): VpnConnectionState {
        // This uses the wall clock, not Robolectric's, since the service works on real threads.
        // After 20 s the check fails and reports the last state.
        val end = System.currentTimeMillis() + 20_000
        while (!check(c.vpnState.state.value)) {
            check(System.currentTimeMillis() < end) { "state stayed ${c.vpnState.state.value}" }
            // idleMainLooper runs work posted to the main thread, and the sleep lets background
            // threads move on between polls.
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
        return c.vpnState.state.value
    }

    @Test fun connectComesToConnectedWithTheSessionKeysInTheTunnelAndDisconnectEndsIt() {
        c.vpn.connect("de-fra-1", "Frankfurt", "Germany")
        deliverStartedService()
        val s = awaitState { it is VpnConnectionState.Connected } as VpnConnectionState.Connected
        assertEquals("Frankfurt", s.city)
        val session = server.sessions.getValue(s.sessionId).json
        // The session stores keys in Base64. toString of a JsonPrimitive keeps its quotes, hence
        // trim, and toHex gives the hex form the tunnel config uses.
        val key = { k: String -> Key.fromBase64(session[k].toString().trim('"')).toHex() }
        // single fails if no recorded tunnel, or more than one, carries this session's client
        // private key.
        val tunnel = WireGuardNativeStandIn.tunnels.entries.single { it.value.config.contains("private_key=${key("client_private_key")}") }
        // The expected peer is the node's public key from the session's interface block.
        val peer = Key.fromBase64((session["interface"] as JsonObject)["public_key"].toString().trim('"'))
        assertTrue(tunnel.value.config.contains("public_key=${peer.toHex()}"))

        c.vpn.disconnect()
        deliverStartedService()
        awaitState { it == VpnConnectionState.Idle }
        assertTrue(server.sessions.isEmpty())
        assertTrue(!WireGuardNativeStandIn.tunnels.containsKey(tunnel.key))
    }

    @Test fun aFullNodeGivesErrorWithTheNodeMessage() {
        c.vpn.connect("es-mad-1", "Madrid", "Spain")
        deliverStartedService()
        val s = awaitState { it is VpnConnectionState.Error } as VpnConnectionState.Error
        assertEquals(app.getString(R.string.err_node), s.message)
    }

    @Test fun withTheKillSwitchOnAFailureBlocksUntilReleased() {
        c.settings.killSwitch = true
        c.vpn.connect("sg-sin-1", "Singapore", "Singapore")
        deliverStartedService()
        assertEquals(VpnConnectionState.Blocked("Singapore"), awaitState { it is VpnConnectionState.Blocked })
        c.vpn.clearBlock()
        // peek checks the queued intent without consuming it, so deliverStartedService can still
        // pop and deliver it.
        assertEquals(NorneNoService.ACTION_RELEASE_BLOCK, shadowOf(app).peekNextStartedService().action)
        deliverStartedService()
        assertEquals(VpnConnectionState.Idle, c.vpnState.state.value)
    }
}
