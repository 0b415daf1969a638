/*
 * Describes one server node, and its derived properties compare status and kind without regard to
 * case, so "Online" counts as online.
 */
package com.norneno.vpn.domain.model

data class Node(
    val id: String,
    val name: String,
    val country: String,
    val city: String,
    val countryCode: String,
    val load: Double,
    val status: String,
    val features: List<String>,
    val kind: String = "dummy",
    val host: String? = null,
    val probePort: Int = 443,
    val latencyMs: Long? = null,
) {
    val isOnline: Boolean get() = status.equals("online", ignoreCase = true)
    val isLive: Boolean get() = kind.equals("live", ignoreCase = true)
    val isFull: Boolean get() = status.equals("full", ignoreCase = true)
    /**
     * Returns a bullet when countryCode is not two letters, for example when it is blank.
     */
    val flag: String get() = countryCode.toFlagEmoji()
}
