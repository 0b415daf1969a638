/*
 * A sealed set of VPN connection states, so a when over them can be exhaustive. Only Connected,
 * Blocked and Error carry data.
 */
package com.norneno.vpn.domain.model

sealed class VpnConnectionState {
    data object Idle : VpnConnectionState()
    data object Connecting : VpnConnectionState()
    data class Connected(
        val sessionId: String,
        val nodeId: String,
        val city: String,
        val country: String? = null,
    ) : VpnConnectionState()
    data class Blocked(val lastCity: String?) : VpnConnectionState()
    data class Error(val message: String) : VpnConnectionState()
    data object Disconnecting : VpnConnectionState()
}
