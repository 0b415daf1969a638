package com.norneno.vpn.domain.model

import java.util.Locale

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

/**
 * Nodes with a blank countryCode are grouped by country name. Keys are uppercased before
 * grouping, so "es" and "ES" end up in one group.
 */
fun List<Node>.groupedByCountry(): List<CountryGroup> =
    groupBy { it.countryCode.ifBlank { it.country }.uppercase() }
        .map { (code, nodes) ->
            val sorted = nodes.sortedWith(
                compareBy<Node> { if (it.isOnline) 0 else 1 }
                    .thenBy { it.latencyMs ?: Long.MAX_VALUE }
                    .thenBy { it.city }
            )
            // groupBy never yields an empty list, so first() cannot throw.
            val sample = sorted.first()
            CountryGroup(
                code = code,
                name = countryDisplayName(code, sample.country),
                flag = code.toFlagEmoji(),
                total = sorted.size,
                online = sorted.count { it.isOnline },
                full = sorted.count { it.isFull },
                load = sorted.map { it.load }.average().takeIf { !it.isNaN() } ?: 1.0,
                nodes = sorted,
            )
        }
        .sortedWith(
            compareByDescending<CountryGroup> { it.online }
                .thenByDescending { it.total }
                .thenBy { it.name }
        )

fun countryDisplayName(code: String, fallback: String): String {
    val iso = code.trim().uppercase()
    // Codes that are not two letters, such as country names used as keys, skip the Locale lookup.
    if (iso.length != 2) return fallback.ifBlank { iso }
    return Locale("", iso).getDisplayCountry(Locale.getDefault())
        .ifBlank { fallback.ifBlank { iso } }
}
