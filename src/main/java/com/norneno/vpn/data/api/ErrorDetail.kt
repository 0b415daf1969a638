/*
 * Serializable error body whose code and message are both optional and default to null when
 * missing.
 */
package com.norneno.vpn.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ErrorDetail(
    val code: String? = null,
    val message: String? = null,
)
