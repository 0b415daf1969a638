/*
 * Serializable interface settings: only address is required, absent fields take defaults such as
 * MTU 1420, and two keys use snake_case names.
 */
package com.norneno.vpn.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InterfaceDto(
    val address: String,
    val dns: List<String> = emptyList(),
    @SerialName("public_key") val publicKey: String = "",
    val endpoint: String = "",
    @SerialName("allowed_ips") val allowedIps: List<String> = emptyList(),
    val mtu: Int = 1420,
)
