package com.norneno.vpn.domain.model

data class User(
    val id: String,
    val email: String,
    val plan: String,
    val createdAt: String,
    val devicesUsed: Int? = null,
    val devicesLimit: Int? = null,
) {
    /**
     * Matching ignores case; any plan other than plus or pro falls back to plain NorneNo.
     */
    val planLabel: String get() = when (plan.lowercase()) {
        "plus" -> "Plus"
        "pro" -> "Pro"
        else -> "NorneNo"
    }

    val planTitle: String get() = when (plan.lowercase()) {
        "plus" -> "NorneNo Plus"
        "pro" -> "NorneNo Pro"
        else -> "NorneNo"
    }
}
