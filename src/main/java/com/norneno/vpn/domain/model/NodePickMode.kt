/*
 * Lists the ways a node can be chosen, each with a lowercase string form for storage.
 */
package com.norneno.vpn.domain.model

enum class NodePickMode {
    Manual,
    Latency,
    Random;

    val storage: String
        get() = when (this) {
            Manual -> "manual"
            Latency -> "latency"
            Random -> "random"
        }

    companion object {
        /**
         * Null or unrecognised strings fall back to Latency.
         */
        fun fromStorage(raw: String?): NodePickMode = when (raw) {
            "manual" -> Manual
            "random" -> Random
            else -> Latency
        }
    }
}
