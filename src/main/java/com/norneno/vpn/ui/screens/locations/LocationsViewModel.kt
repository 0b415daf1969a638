package com.norneno.vpn.ui.screens.locations

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.norneno.vpn.PryApp
import com.norneno.vpn.data.api.userMessage
import com.norneno.vpn.data.node.NodePicker
import com.norneno.vpn.domain.model.CountryGroup
import com.norneno.vpn.domain.model.Node
import com.norneno.vpn.domain.model.NodePickMode
import com.norneno.vpn.domain.model.groupedByCountry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LocationsViewModel(app: Application) : AndroidViewModel(app) {
    private val c = (app as PryApp).container

    private val _ui = MutableStateFlow(LocationsUi())
    val ui: StateFlow<LocationsUi> = _ui.asStateFlow()

    /**
     * Starts from the stored selection so readers have a value before the flow emits, and stays
     * subscribed 5 s after the last collector leaves.
     */
    val selectedId: StateFlow<String?> = c.settings.selectedNodeIdFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), c.settings.selectedNodeId)

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // Previous nodes and groups stay visible while loading; only the error is cleared.
            _ui.value = _ui.value.copy(loading = true, error = null)
            try {
                val nodes = c.nodes.list()
                val measured = NodePicker.probe(nodes)

                // Re-evaluate the selection under the current mode.
                val mode = c.settings.pickMode
                val current = c.settings.selectedNodeId
                // A pick is computed in every mode but stored only outside Manual, where buildUi
                // then shows whatever was already selected.
                NodePicker.pick(measured, mode, current)?.let { best ->
                    // Never override a manual node-of-choice.
                    if (mode != NodePickMode.Manual) {
                        c.settings.selectedNodeId = best.id
                        c.settings.lastCity = best.city
                        c.settings.lastCountry = best.country
                    }
                }
                _ui.value = buildUi(measured, mode)
            } catch (t: Exception) {
                // Failure replaces the whole state, so earlier nodes, groups and counts are
                // dropped.
                _ui.value = LocationsUi(loading = false,
                    error = t.userMessage(getApplication()),
                    pickMode = c.settings.pickMode)
            }
        }
    }

    /** Persists the chosen mode and, if automatic, re-picks a node immediately. */
    fun setMode(mode: NodePickMode) {
        c.settings.pickMode = mode
        if (mode == NodePickMode.Manual) {
            // Manual keeps the current selection; just expand its country.
            val cur = c.settings.selectedNodeId
            // Looks only in groups from the last successful refresh; no match means nothing
            // expands.
            val g = _ui.value.groups.firstOrNull { cg -> cg.nodes.any { it.id == cur } }
            _ui.value = _ui.value.copy(
                pickMode = mode,
                expanded = if (g != null) setOf(g.code) else emptySet(),
            )
        } else {
            // Re-pick immediately for the chosen auto mode.
            NodePicker.pick(_ui.value.nodes, mode, c.settings.selectedNodeId)?.let { best ->
                c.settings.selectedNodeId = best.id
                c.settings.lastCity = best.city
                c.settings.lastCountry = best.country
            }
            // Auto modes keep the country list collapsed.
            _ui.value = _ui.value.copy(pickMode = mode, expanded = emptySet())
        }
    }

    /** Return to automatic server selection (keeps the current auto mode,
     *  or falls back to latency when coming from manual). */
    fun selectAuto() {
        // Manual maps to Latency, so setMode always takes its automatic branch from here.
        val keep = if (_ui.value.pickMode == NodePickMode.Manual) NodePickMode.Latency
        else _ui.value.pickMode
        setMode(keep)
    }

    /** Tap a country row: MANUAL mode with the lowest-latency online node of
     *  that country selected. */
    fun selectCountry(group: CountryGroup) {
        // Offline nodes are skipped and unmeasured ones sort last; with no online node the country
        // still expands but the selection is unchanged.
        group.nodes.filter { it.isOnline }.minByOrNull { it.latencyMs ?: Long.MAX_VALUE }
            ?.let { select(it) }
        _ui.value = _ui.value.copy(expanded = setOf(group.code))
    }

    /** User taps a server in the manual list. A node-of-choice implies MANUAL. */
    fun select(node: Node) {
        // Offline taps change nothing: mode, selection and expansion stay as they were.
        if (!node.isOnline) return
        c.settings.pickMode = NodePickMode.Manual
        c.settings.selectedNodeId = node.id
        c.settings.lastCity = node.city
        c.settings.lastCountry = node.country
        _ui.value = _ui.value.copy(
            pickMode = NodePickMode.Manual,
            // Keep the chosen country expanded.
            expanded = setOf(node.countryCode.ifBlank { node.country }.uppercase())
                .ifEmpty { _ui.value.expanded },
        )
    }

    private fun buildUi(nodes: List<Node>, mode: NodePickMode): LocationsUi {
        val groups = nodes.groupedByCountry()
        val selected = c.settings.selectedNodeId
        // Expand ONLY the chosen country, and ONLY in MANUAL mode. Auto modes
        // stay fully collapsed.
        val expanded: Set<String> =
            if (mode == NodePickMode.Manual) {
                groups.firstOrNull { g -> g.nodes.any { it.id == selected } }
                    ?.let { setOf(it.code) } ?: emptySet()
            } else emptySet()
        // average() of an empty list is NaN, so meanLoad becomes 0.0 when no nodes came back.
        return LocationsUi(
            nodes = nodes, groups = groups, expanded = expanded,
            loading = false, pickMode = mode,
            serverCount = nodes.size,
            countryCount = groups.size,
            fullCount = nodes.count { it.isFull },
            meanLoad = nodes.map { it.load }.average().let { if (it.isNaN()) 0.0 else it },
        )
    }
}
