/*
 * Immutable tunnel settings for one session, such as address, DNS servers, peer key, endpoint and
 * allowed IPs; expiry, private key and WireGuard config text may be null.
 */
package com.norneno.vpn.domain.model

data class SessionConfig(
    val id: String,
    val nodeId: String,
    val status: String,
    val expiresAt: String?,
    val clientPrivateKey: String?,
    val address: String,
    val dns: List<String>,
    val publicKey: String,
    val endpoint: String,
    val allowedIps: List<String>,
    val wireguardConf: String? = null,
)
