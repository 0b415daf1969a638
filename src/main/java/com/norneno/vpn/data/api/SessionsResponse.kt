package com.norneno.vpn.data.api

import kotlinx.serialization.Serializable

/**
 * The user's sessions; a payload without "sessions" decodes to an empty list.
 */
@Serializable
data class SessionsResponse(val sessions: List<SessionDto> = emptyList())
