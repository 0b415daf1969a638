/*
 * The request body for auth/register, with countryCode carried under the JSON key country_code.
 */
package com.norneno.vpn.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val email: String,
    val password: String,
    val plan: String,
    @SerialName("country_code") val countryCode: String = "",
    val purpose: String = "privacy",
)
