package com.norneno.vpn.ui.screens.home

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norneno.vpn.R
import com.norneno.vpn.domain.model.Node
import com.norneno.vpn.domain.model.NodePickMode
import com.norneno.vpn.domain.model.VpnConnectionState
import com.norneno.vpn.domain.model.groupedByCountry
import com.norneno.vpn.domain.model.isActive
import com.norneno.vpn.ui.components.ConnectRing
import com.norneno.vpn.ui.components.GroupCard
import com.norneno.vpn.ui.components.LoadBar
import com.norneno.vpn.ui.components.PryGhost
import com.norneno.vpn.ui.components.PryMessage
import com.norneno.vpn.ui.components.PryPill
import com.norneno.vpn.ui.theme.PryBlack
import com.norneno.vpn.ui.theme.PryBlue
import com.norneno.vpn.ui.theme.PryCyan
import com.norneno.vpn.ui.theme.PryDanger
import com.norneno.vpn.ui.theme.PryGray
import com.norneno.vpn.ui.theme.PryInk
import com.norneno.vpn.ui.theme.PryOrange

/**
 * Home: the state line, the connect ring, the selected location (a tap opens Locations), the
 * network figures, and the kill switch. A connect goes through the VPN disclosure once, then the
 * notification permission (API 33+) and the system's VPN consent.
 */
@Composable
fun HomeScreen(onOpenLocations: () -> Unit, vm: HomeViewModel = viewModel()) {
    val state by vm.vpn.collectAsStateWithLifecycle()
    val killSwitch by vm.killSwitch.collectAsStateWithLifecycle()
    val pickMode by vm.pickMode.collectAsStateWithLifecycle()
    val ui by vm.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    var disclosure by remember { mutableStateOf(false) }

    val vpnPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result -> if (result.resultCode == Activity.RESULT_OK) vm.connect() }
    val notifPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { /* connecting goes on whatever the answer */ }

    fun startConnect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        val intent = vm.prepareVpn()
        if (intent != null) vpnPermission.launch(intent) else vm.connect()
    }

    fun onRing() = when {
        state.isActive() -> vm.toggle()
        vm.needsVpnDisclosure() -> disclosure = true
        else -> startConnect()
    }

    if (disclosure) {
        VpnDisclosureDialog(
            onAccept = { vm.acceptVpnDisclosure(); disclosure = false; startConnect() },
            onCancel = { disclosure = false },
        )
    }

    Column(
        Modifier.fillMaxSize().background(PryBlack).statusBarsPadding()
            .verticalScroll(rememberScrollState()).padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(28.dp))
        Text(
            stateLine(state),
            color = when (state) {
                is VpnConnectionState.Connected -> PryCyan
                is VpnConnectionState.Blocked, is VpnConnectionState.Error -> PryDanger
                else -> PryGray
            },
            fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.testTag("state"),
        )
        Spacer(Modifier.height(16.dp))
        ConnectRing(state, onClick = { onRing() }, modifier = Modifier.testTag("ring"))
        Spacer(Modifier.height(16.dp))

        GroupCard(Modifier.clickable(onClick = onOpenLocations).testTag("location")) {
            Place(ui.selected, pickMode)
        }
        Spacer(Modifier.height(12.dp))
        when {
            ui.loadingNodes && ui.nodes.isEmpty() -> PryMessage(stringResource(R.string.measuring))
            ui.nodesError != null -> PryMessage(
                ui.nodesError!!, action = stringResource(R.string.retry), onAction = vm::refreshNodes,
            )
            else -> GroupCard { Figures(ui.nodes) }
        }
        Spacer(Modifier.height(12.dp))
        GroupCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.kill_switch), color = PryInk, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Text(stringResource(R.string.kill_switch_sub), color = PryGray, fontSize = 12.sp)
                }
                Switch(
                    checked = killSwitch,
                    onCheckedChange = vm::setKillSwitch,
                    modifier = Modifier.testTag("kill_switch"),
                    colors = SwitchDefaults.colors(checkedTrackColor = PryBlue),
                )
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun stateLine(state: VpnConnectionState): String = when (state) {
    is VpnConnectionState.Idle -> stringResource(R.string.home_ready)
    is VpnConnectionState.Connecting -> stringResource(R.string.home_connecting)
    is VpnConnectionState.Connected -> stringResource(R.string.home_connected, state.city)
    is VpnConnectionState.Disconnecting -> stringResource(R.string.home_closing)
    is VpnConnectionState.Blocked -> stringResource(R.string.home_blocked)
    is VpnConnectionState.Error -> stringResource(R.string.home_error, state.message)
}

/** The selected place and how it was picked; with none yet, the way to choose one. */
@Composable
private fun Place(node: Node?, mode: NodePickMode) {
    Text(
        stringResource(if (mode == NodePickMode.Manual) R.string.home_manual else R.string.home_auto_place),
        color = PryGray, fontSize = 13.sp,
    )
    Spacer(Modifier.height(6.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (node == null) {
            Text(stringResource(R.string.home_choose_location), color = PryInk, fontSize = 17.sp, modifier = Modifier.weight(1f))
        } else {
            Text(node.flag, fontSize = 22.sp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(node.city, color = PryInk, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    when (mode) {
                        NodePickMode.Manual -> node.country
                        NodePickMode.Random -> stringResource(R.string.home_auto_random)
                        NodePickMode.Latency -> node.latencyMs?.let {
                            stringResource(R.string.home_auto_latency_ms, it.toInt())
                        } ?: stringResource(R.string.home_auto_latency)
                    },
                    color = PryGray, fontSize = 12.sp,
                )
            }
        }
        Text("▸", color = PryGray, fontSize = 14.sp)
    }
}

/** Servers, countries, full servers and the mean load of the loaded nodes. */
@Composable
private fun Figures(nodes: List<Node>) {
    val load = nodes.map { it.load }.average().let { if (it.isNaN()) 0.0 else it }
    val full = nodes.count { it.isFull }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Figure(stringResource(R.string.stat_servers), nodes.size.toString())
        Figure(stringResource(R.string.stat_countries), nodes.groupedByCountry().size.toString())
        Figure(stringResource(R.string.stat_full), full.toString(), if (full > 0) PryOrange else PryInk)
        Column {
            Figure(stringResource(R.string.stat_load), "${(load * 100).toInt()}%")
            Spacer(Modifier.height(4.dp))
            LoadBar(load)
        }
    }
}

@Composable
private fun Figure(label: String, value: String, color: Color = PryInk) {
    Column {
        Text(value, color = color, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Text(label, color = PryGray, fontSize = 12.sp)
    }
}

/** Covers every tab while the kill switch blocks traffic: reconnect, or turn the switch off. */
@Composable
fun KillSwitchOverlay(onConnect: () -> Unit, onTurnOff: () -> Unit) {
    Column(
        Modifier.fillMaxSize().background(PryBlack.copy(alpha = 0.96f))
            .clickable(remember { MutableInteractionSource() }, indication = null) {}
            .padding(horizontal = 32.dp).testTag("kill_overlay"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.kill_overlay_title), color = PryDanger, fontSize = 28.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(12.dp))
        Text(stringResource(R.string.kill_overlay_body), color = PryGray, fontSize = 15.sp)
        Spacer(Modifier.height(28.dp))
        PryPill(stringResource(R.string.reconnect), onConnect, Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        PryGhost(stringResource(R.string.kill_disable), onTurnOff)
    }
}
