/*
 * Builds each shared object once from a context: the token and settings stores feed the API
 * client, the client feeds the repositories, and a single state holder is handed to the VPN
 * controller.
 */
package com.norneno.vpn.di

import android.content.Context
import com.norneno.vpn.data.api.ApiClient
import com.norneno.vpn.data.local.SettingsStore
import com.norneno.vpn.data.local.TokenStore
import com.norneno.vpn.data.repository.AuthRepository
import com.norneno.vpn.data.repository.NodeRepository
import com.norneno.vpn.data.repository.SessionRepository
import com.norneno.vpn.data.vpn.VpnController
import com.norneno.vpn.data.vpn.VpnStateHolder

/**
 * Manual dependency-injection container.
 */
class AppContainer(context: Context) {
    /**
     * Every object below receives the application context, not the caller's context.
     */
    val appContext: Context = context.applicationContext

    val tokens = TokenStore(appContext)
    val settings = SettingsStore(appContext)
    val api = ApiClient(tokens, settings)
    val auth = AuthRepository(api, tokens)
    val nodes = NodeRepository(api)
    val sessions = SessionRepository(api)
    /**
     * The controller gets this same instance, so state it sets is seen through vpnState.
     */
    val vpnState = VpnStateHolder()
    val vpn = VpnController(appContext, settings, vpnState)
}
