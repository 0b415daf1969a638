/*
 * Holds one immutable snapshot of the locations screen: nodes, country groups, expanded group
 * codes, loading and error state, pick mode and summary counts.
 */
package com.norneno.vpn.ui.screens.locations

import com.norneno.vpn.domain.model.CountryGroup
import com.norneno.vpn.domain.model.Node
import com.norneno.vpn.domain.model.NodePickMode

/**
 * The defaults describe the state before the first load: loading is true, with empty lists and
 * zero counts.
 */
data class LocationsUi(
    val nodes: List<Node> = emptyList(),
    val groups: List<CountryGroup> = emptyList(),
    val expanded: Set<String> = emptySet(),
    val loading: Boolean = true,
    val error: String? = null,
    val pickMode: NodePickMode = NodePickMode.Latency,
    val serverCount: Int = 0,
    val countryCount: Int = 0,
    val fullCount: Int = 0,
    val meanLoad: Double = 0.0,
)
