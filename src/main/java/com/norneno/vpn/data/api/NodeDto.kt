package com.norneno.vpn.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One server node as returned by the API. Every field except [id] has a
 * default, so it may be absent from the response.
 */
@Serializable
data class NodeDto(
    val id: String,
    val name: String = "",
    val country: String = "",
    val city: String = "",
    @SerialName("country_code") val countryCode: String = "",
    val load: Double = 0.0,
    val status: String = "offline",
    val features: List<String> = emptyList(),
    val kind: String = "dummy",
    val host: String? = null,
    @SerialName("probe_port") val probePort: Int = 443,
)
