package com.norneno.vpn.data.vpn

import com.norneno.vpn.domain.model.VpnConnectionState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holder for the current VPN state, exposed as a read-only StateFlow.
 */
class VpnStateHolder {
    private val _state = MutableStateFlow<VpnConnectionState>(VpnConnectionState.Idle)
    val state: StateFlow<VpnConnectionState> = _state.asStateFlow()

    /** True while the user asked to disconnect. */
    @Volatile var userInitiatedDisconnect: Boolean = false

    /**
     * Overwrites unconditionally; StateFlow skips values equal to the current one, so collectors
     * never see repeats.
     */
    fun set(next: VpnConnectionState) {
        _state.value = next
    }
}
