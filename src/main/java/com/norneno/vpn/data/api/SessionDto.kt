/*
 * Holds a session record decoded with kotlinx.serialization, mapping snake_case JSON keys such as
 * node_id onto Kotlin properties.
 */
package com.norneno.vpn.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Input must carry id and node_id; a missing status decodes as active, and other missing fields
 * decode as null.
 */
@Serializable
data class SessionDto(
    val id: String,
    @SerialName("node_id") val nodeId: String,
    val status: String = "active",
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("client_private_key") val clientPrivateKey: String? = null,
    @SerialName("interface") val iface: InterfaceDto? = null,
    val socks5: Socks5Dto? = null,
    @SerialName("wireguard_conf") val wireguardConf: String? = null
)
