/*
 * Serializable email and password pair; both fields are required, having no defaults.
 */
package com.norneno.vpn.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
)
