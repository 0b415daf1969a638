/*
 * Serializable login or registration result pairing a token with its user.
 */
package com.norneno.vpn.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val token: String,
    val user: UserDto,
)
