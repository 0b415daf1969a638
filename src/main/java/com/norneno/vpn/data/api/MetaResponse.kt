/*
 * Decodes a JSON object; missing offer_ends becomes an empty string and missing network becomes
 * null.
 */
package com.norneno.vpn.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MetaResponse(
    @SerialName("offer_ends") val offerEnds: String = "",
    val network: NetworkDto? = null,
)
