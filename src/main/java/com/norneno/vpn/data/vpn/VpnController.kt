package com.norneno.vpn.data.vpn

import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.core.content.ContextCompat
import com.norneno.vpn.data.local.SettingsStore
import com.norneno.vpn.domain.model.VpnConnectionState

/**
 * ViewModel-facing VPN controller. The tunnel itself runs in [NorneNoService];
 * this class prepares the system VPN permission and starts/stops the service
 * via intents.
 */
class VpnController(
    private val context: Context,
    private val settings: SettingsStore,
    val state: VpnStateHolder,
) {
    /** Returns an Intent to show the consent dialog, or null if already granted. */
    fun prepareIntent(): Intent? = VpnService.prepare(context)

    fun connect(nodeId: String, city: String, country: String?) {
        settings.selectedNodeId = nodeId
        settings.lastCity = city
        settings.lastCountry = country
        // Reset before starting so a disconnect request from an earlier session is not applied to
        // this one.
        state.userInitiatedDisconnect = false
        // ContextCompat falls back to startService below API 26; on newer versions the started
        // service has to call startForeground shortly after, or the system stops it.
        ContextCompat.startForegroundService(
            context,
            Intent(context, NorneNoService::class.java).apply {
                action = NorneNoService.ACTION_CONNECT
                putExtra("node_id", nodeId)
                putExtra("city", city)
                putExtra("country", country)
            }
        )
    }

    fun disconnect() {
        // Marks the coming disconnect as requested by the user.
        state.userInitiatedDisconnect = true
        context.startService(
            Intent(context, NorneNoService::class.java).apply {
                action = NorneNoService.ACTION_DISCONNECT
            }
        )
    }

    /** Clear the blocked state. */
    fun clearBlock() {
        // Only acts while Blocked; in any other state this is a no-op and no intent is sent.
        if (state.state.value is VpnConnectionState.Blocked) {
            context.startService(
                Intent(context, NorneNoService::class.java).apply {
                    action = NorneNoService.ACTION_RELEASE_BLOCK
                }
            )
            // Set here directly rather than waiting for the service to report back.
            state.set(VpnConnectionState.Idle)
        }
    }
}
