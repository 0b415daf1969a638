package com.norneno.vpn.data.api

import kotlinx.serialization.Serializable

// --- Error Envelope ({ "error": {...} }) ---

@Serializable
data class ErrorEnvelope(
    val error: ErrorDetail? = null,
)
