/*
 * Wraps one SessionDto under a top-level session key for decoding.
 */
package com.norneno.vpn.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SessionResponse(val session: SessionDto)
