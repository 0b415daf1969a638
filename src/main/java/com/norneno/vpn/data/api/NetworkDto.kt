/*
 * Holds four integer network counts decoded from JSON, each zero when its key is absent.
 */
package com.norneno.vpn.data.api

import kotlinx.serialization.Serializable

@Serializable
data class NetworkDto(
    val servers: Int = 0,
    val countries: Int = 0,
    val online: Int = 0,
    val full: Int = 0,
)
