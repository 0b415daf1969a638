package com.norneno.vpn.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The account as the API returns it; the device counts may be absent.
 */
@Serializable
data class UserDto(
    val id: String,
    val email: String,
    val plan: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("devices_used") val devicesUsed: Int? = null,
    @SerialName("devices_limit") val devicesLimit: Int? = null,
)
