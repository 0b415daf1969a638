package com.norneno.vpn.domain.model

/**
 * Agregado de nodos por pais.
 */
data class CountryGroup(
    val code: String,
    val name: String,
    val flag: String,
    val total: Int,
    val online: Int,
    val full: Int,
    val load: Double,
    /** Nodos ordenados: online primero, luego por latencia y por ciudad. */
    val nodes: List<Node>,
) {
    /**
     * True only when no node is online and at least one is full; an empty or all-offline group is
     * not busy.
     */
    val allBusy: Boolean get() = online == 0 && full > 0
}
