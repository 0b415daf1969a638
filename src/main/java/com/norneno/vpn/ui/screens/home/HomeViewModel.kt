/*
 * Holds the home screen's node state and exposes it as a StateFlow, next to flows for VPN state,
 * kill switch and pick mode. refreshNodes fetches and probes nodes, picks one by the saved mode
 * and saves its id, city and country. If the fetch fails, it shows a placeholder node rebuilt from
 * those saved values. connect picks a node the same way, saves it and then asks the VPN to
 * connect. An init collector follows later changes to the saved node id.
 */
package com.norneno.vpn.ui.screens.home

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.norneno.vpn.PryApp
import com.norneno.vpn.data.api.userMessage
import com.norneno.vpn.data.node.NodePicker
import com.norneno.vpn.di.AppContainer
import com.norneno.vpn.domain.model.Node
import com.norneno.vpn.domain.model.NodePickMode
import com.norneno.vpn.domain.model.VpnConnectionState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel(app: Application) : AndroidViewModel(app) {
    private val c: AppContainer = (app as PryApp).container

    /**
     * Seeding with the current value makes vpn.value usable in toggle before anything subscribes,
     * and the upstream stays active for 5 seconds after the last subscriber leaves.
     */
    val vpn: StateFlow<VpnConnectionState> = c.vpnState.state
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), c.vpnState.state.value)

    val killSwitch: StateFlow<Boolean> = c.settings.killSwitchFlow

    val pickMode: StateFlow<NodePickMode> = c.settings.pickModeFlow

    private val _ui = MutableStateFlow(HomeUi())
    val ui: StateFlow<HomeUi> = _ui.asStateFlow()

    init {
        refreshNodes()
        // Следуем за сменой выбранного узла в настройках
        viewModelScope.launch {
            c.settings.selectedNodeIdFlow.collect { id ->
                val node = _ui.value.nodes.firstOrNull { it.id == id } ?: return@collect
                if (_ui.value.selected?.id != node.id) {
                    _ui.value = _ui.value.copy(selected = node)
                }
            }
        }
    }

    fun refreshNodes() {
        viewModelScope.launch {
            // Only the flags are reset here, so the old nodes and selection stay visible while
            // loading.
            _ui.value = _ui.value.copy(loadingNodes = true, nodesError = null)
            try {
                val nodes = c.nodes.list()
                val measured = NodePicker.probe(nodes)
                val mode = c.settings.pickMode
                // The saved id is passed into the pick, and settings are written only when the
                // pick returns a node.
                val selected = NodePicker.pick(measured, mode, c.settings.selectedNodeId)
                if (selected != null) {
                    c.settings.selectedNodeId = selected.id
                    c.settings.lastCity = selected.city
                    c.settings.lastCountry = selected.country
                }
                // The arguments follow the HomeUi constructor order: nodes, selected,
                // loadingNodes, nodesError, pickMode.
                _ui.value = HomeUi(measured, selected, false, null, mode)
            } catch (e: Exception) {
                // Офлайн-ветка: показываем последний узел из настроек
                val savedCity = c.settings.lastCity
                val savedId = c.settings.selectedNodeId
                // Both a saved id and a saved city are needed; a missing country becomes an empty
                // string.
                val fallback = if (savedId != null && savedCity != null) {
                    Node(savedId, savedCity, c.settings.lastCountry ?: "",
                        savedCity, "", 0.0, "unknown",
                        emptyList())
                } else null
                // The list is left empty here, which makes connect fetch it again.
                _ui.value = HomeUi(emptyList(), fallback, false, e.userMessage(getApplication()),
                    c.settings.pickMode)
            }
        }
    }

    fun setKillSwitch(on: Boolean) {
        c.settings.killSwitch = on
        // Turning the switch off also clears any current block; turning it on only updates the
        // setting.
        if (!on) c.vpn.clearBlock()
    }

    // Раскрытие перед системным диалогом VPN
    fun needsVpnDisclosure(): Boolean = !c.settings.vpnDisclosureAccepted
    fun acceptVpnDisclosure() { c.settings.vpnDisclosureAccepted = true }

    fun prepareVpn(): Intent? = c.vpn.prepareIntent()

    /** Подключиться к узлу по выбранному режиму. В «ручном» узел берётся из текущего
     *  списка, в остальных режимах список заново измеряется перед выбором. */
    fun connect() {
        viewModelScope.launch {
            val mode = c.settings.pickMode
            val measured = when (mode) {
                // Manual mode uses the current list without probing, so after an offline load it
                // falls through to the current selection.
                NodePickMode.Manual -> _ui.value.nodes
                else -> {
                    // An empty list, such as after an offline load, is fetched again before
                    // probing; if that fetch fails too, the current selection is used below.
                    val list = _ui.value.nodes.ifEmpty { runCatching { c.nodes.list() }.getOrDefault(emptyList()) }
                    NodePicker.probe(list)
                }
            }
            val node = NodePicker.pick(measured, mode, c.settings.selectedNodeId)
                ?: _ui.value.selected
                ?: return@launch
            // The choice is saved before the VPN call, so it survives even if connecting fails.
            c.settings.selectedNodeId = node.id
            c.settings.lastCity = node.city
            c.settings.lastCountry = node.country
            _ui.value = _ui.value.copy(nodes = measured, selected = node, pickMode = mode)
            c.vpn.connect(node.id, node.city, node.country)
        }
    }

    fun disconnect() = c.vpn.disconnect()

    fun toggle() {
        // Every state other than Connected or Connecting, including Blocked, starts a connect.
        when (vpn.value) {
            is VpnConnectionState.Connected, is VpnConnectionState.Connecting -> disconnect()
            is VpnConnectionState.Blocked -> connect()
            else -> connect()
        }
    }

    fun dismissBlock() = c.vpn.clearBlock()
}
