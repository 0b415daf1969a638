/*
 * Renders the server list screen from the state that LocationsViewModel exposes. The top shows a
 * title, server and country counts and a capacity note, followed by three pick-mode toggles. Below
 * them sits either a status message or a lazy list: one Auto row, a header for each country, and
 * node rows for each expanded country. The screen only reads the ui and selectedId flows and sends
 * every tap back to the view model through setMode, selectAuto, selectCountry, select or refresh.
 * Highlighting is worked out here: outside Manual mode only the Auto row is marked, even when
 * selectedId matches a node.
 */
package com.norneno.vpn.ui.screens.locations

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norneno.vpn.R
import com.norneno.vpn.domain.model.CountryGroup
import com.norneno.vpn.domain.model.Node
import com.norneno.vpn.domain.model.NodePickMode
import com.norneno.vpn.ui.components.LoadBar
import com.norneno.vpn.ui.components.PryMessage
import com.norneno.vpn.ui.theme.PryBlack
import com.norneno.vpn.ui.theme.PryBlue
import com.norneno.vpn.ui.theme.PryCyan
import com.norneno.vpn.ui.theme.PryDanger
import com.norneno.vpn.ui.theme.PryGray
import com.norneno.vpn.ui.theme.PryInk
import com.norneno.vpn.ui.theme.PryOrange
import com.norneno.vpn.ui.theme.PrySurface
import com.norneno.vpn.ui.theme.PrySurface2

/**
 * Экран «Серверы»: переключатель режима подбора, строка «Авто»
 * и список стран с раскрываемыми серверами.
 */
@Composable
fun LocationsScreen(vm: LocationsViewModel = viewModel()) {
    // Collection pauses while the lifecycle is below STARTED, so nothing recomposes in the
    // background, and it resumes with the latest value.
    val ui by vm.ui.collectAsStateWithLifecycle()
    // selectedId comes from its own flow, so a selection change recomposes this screen even when
    // ui is unchanged.
    val selectedId by vm.selectedId.collectAsStateWithLifecycle()
    // «Авто» активно во всех режимах, кроме ручного.
    val autoSelected = ui.pickMode != NodePickMode.Manual

    Column(
        Modifier.fillMaxSize().background(PryBlack).statusBarsPadding().padding(horizontal = 24.dp),
    ) {
        Spacer(Modifier.height(20.dp))
        // Any count above zero uses the formatted title, and zero falls back to the plain empty
        // title.
        Text(
            if (ui.serverCount > 0) stringResource(R.string.locations_title, ui.serverCount)
            else stringResource(R.string.locations_title_empty),
            color = PryInk, fontSize = 28.sp, fontWeight = FontWeight.SemiBold,
        )
        // The two parts are joined with no separator. When both counts are zero the string stays
        // empty, and the isNotBlank check below skips the subtitle.
        val demandSub = buildString {
            if (ui.countryCount > 0) append(stringResource(R.string.locations_sub, ui.countryCount))
            if (ui.fullCount > 0) append(stringResource(R.string.locations_sub_demand))
        }
        if (demandSub.isNotBlank()) {
            Text(
                demandSub,
                color = PryGray,
                fontSize = 15.sp,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        // At most one capacity line is shown, and the full warning wins. capacity_ok appears only
        // when there are servers and none are full. With zero servers neither line appears.
        if (ui.fullCount > 0) {
            Text(
                stringResource(R.string.full_now, ui.fullCount),
                color = PryOrange,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 6.dp),
            )
        } else if (ui.serverCount > 0) {
            Text(
                stringResource(R.string.capacity_ok),
                color = PryGray,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 6.dp),
            )
        }

        // Тихий переключатель режима подбора: по пингу, случайно или вручную.
        QuietModes(
            mode = ui.pickMode,
            onSelect = { vm.setMode(it) },
        )
        Spacer(Modifier.height(12.dp))

        // Branch order matters. The loading and error messages replace the list only while nodes
        // is empty. Once nodes exist, the list stays visible during a reload or after an error.
        // For example, loading = true with 10 nodes still shows the list.
        when {
            ui.loading && ui.nodes.isEmpty() -> PryMessage(stringResource(R.string.measuring))
            // Retry on both the error and empty messages calls vm.refresh directly.
            ui.error != null && ui.nodes.isEmpty() -> PryMessage(ui.error!!, action = stringResource(R.string.retry), onAction = vm::refresh)
            ui.nodes.isEmpty() -> PryMessage(stringResource(R.string.no_servers), action = stringResource(R.string.retry), onAction = vm::refresh)
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Fixed keys keep item state and scroll position stable when countries expand or
                // collapse. LazyColumn rejects duplicate keys, so node ids must not equal "auto"
                // or any "c-" country key.
                item("auto") {
                    AutoRow(
                        selected = autoSelected,  // одна подсветка для обоих режимов
                        random = ui.pickMode == NodePickMode.Random,
                        onClick = { vm.selectAuto() },
                    )
                }
                // selectedHere is worked out for each group every time the list content is
                // rebuilt. It is false for every country while Auto is active.
                ui.groups.forEach { group ->
                    // Пока активно «Авто», страна не подсвечивается.
                    val selectedHere = !autoSelected &&
                        group.nodes.any { it.id == selectedId }
                    item("c-${group.code}") {
                        CountryHeader(
                            group = group,
                            selected = selectedHere,
                            expanded = group.code in ui.expanded,
                            onClick = { vm.selectCountry(group) },
                        )
                    }
                    // Only countries whose code is in ui.expanded emit node items, so collapsed
                    // countries add just their header.
                    if (group.code in ui.expanded) {
                        items(group.nodes, key = { it.id }) { n ->
                            val selected = !autoSelected && n.id == selectedId
                            NodeRow(n, selected, onClick = { vm.select(n) })
                        }
                    }
                }
                // This closing item has no key, so LazyColumn keys it by position.
                item {
                    Text(
                        stringResource(R.string.locations_bye),
                        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/**
 * The three toggles are compared against the current mode, so exactly one of them is drawn as
 * selected.
 */
@Composable
private fun QuietModes(mode: NodePickMode, onSelect: (NodePickMode) -> Unit) {
    Row(
        Modifier.padding(top = 10.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        QuietMode(
            stringResource(R.string.mode_fastest),
            selected = mode == NodePickMode.Latency,
            onClick = { onSelect(NodePickMode.Latency) },
        )
        QuietMode(
            stringResource(R.string.mode_random),
            selected = mode == NodePickMode.Random,
            onClick = { onSelect(NodePickMode.Random) },
        )
        QuietMode(
            stringResource(R.string.mode_manual),
            selected = mode == NodePickMode.Manual,
            onClick = { onSelect(NodePickMode.Manual) },
        )
    }
}

/**
 * Selection is shown only through colour and weight. clickable comes before padding, so the 4 dp
 * padding is part of the tap area.
 */
@Composable
private fun QuietMode(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        label,
        color = if (selected) PryInk else PryGray,
        fontSize = 13.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
    )
}

/**
 * Clipping comes before background and clickable, so both the fill and the ripple follow the
 * rounded corners. The random flag only switches the subtitle text.
 */
@Composable
fun AutoRow(selected: Boolean, random: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) PrySurface else PrySurface2)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text      = "◎",
            color     = if (selected) PryCyan else PryGray,
            fontSize  = 18.sp,
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) takes the remaining width, which pushes the selection dot to the end of the
        // row.
        Column(Modifier.weight(1f)) {
            Text(stringResource(R.string.locations_auto), color = PryInk, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(
                stringResource(
                    if (random) R.string.locations_auto_random_sub
                    else R.string.locations_auto_sub,
                ),
                color = PryGray, fontSize = 12.sp,
            )
        }
        // The dot is added only when selected, and no space is kept for it otherwise.
        if (selected) Text(
            "●",
            color = PryBlue,
            fontSize = 14.sp,
        )
    }
}

/**
 * Tapping the header calls selectCountry. The chevron only shows the expanded flag it receives.
 * Background and dot follow selected, which the caller sets to false whenever Auto is active.
 */
@Composable
fun CountryHeader(group: CountryGroup, selected: Boolean, expanded: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) PrySurface else PrySurface2)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text     = group.flag,
            fontSize = 22.sp,
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                text       = group.name,
                color      = PryInk,
                fontSize   = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Число серверов в стране и, если есть, число полных.
            val line = buildString {
                // Example: total = 1 gives server_one. total = 5 with full = 2 gives
                // server_many(5) + " · " + full_count(2). When full is 0, the suffix is left out.
                append(
                    if (group.total == 1) stringResource(R.string.server_one)
                    else stringResource(R.string.server_many, group.total)
                )
                if (group.full > 0) append(" · ").append(stringResource(R.string.full_count, group.full))
            }
            // The whole count line turns to the danger colour when allBusy is set, whatever the
            // full count is.
            Text(
                text     = line,
                color    = if (group.allBusy) PryDanger else PryGray,
                fontSize = 12.sp,
            )
        }
        LoadBar(group.load)
        Spacer(Modifier.width(10.dp))
        if (selected) {
            Text(
                text     = "●",
                color    = PryBlue,
                fontSize = 14.sp,
            )
            Spacer(Modifier.width(8.dp))
        }
        // The chevron shows ▾ when expanded and ▸ when collapsed.
        Text(
            text     = if (expanded) "▾" else "▸",
            color    = PryGray,
            fontSize = 14.sp,
        )
    }
}

/**
 * The start padding comes before clip and background, so the 12 dp indent stays outside the
 * rounded card. Rows are still drawn when offline, but clickable is disabled, so vm.select is
 * never called for an offline node.
 */
@Composable
fun NodeRow(node: Node, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth()
            .padding(start = 12.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(PrySurface)
            .clickable(enabled = node.isOnline, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Город крупно, имя сервера — подписью.
        Column(Modifier.weight(1f)) {
            Text(node.city, color = PryInk, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Text(node.name, color = PryGray, fontSize = 12.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            LoadBar(node.load)
            Spacer(Modifier.height(6.dp))
            // Status precedence: full, then measured latency, then online as free, then load as a
            // percentage. Because latency is checked before isOnline, an offline node with a
            // latency value still shows "ms". A latencyMs of 0 shows "0 ms".
            val status = when {
                node.isFull -> stringResource(R.string.status_full)
                node.latencyMs != null -> "${node.latencyMs} ms"
                node.isOnline -> stringResource(R.string.status_free)
                // Без замера и не в сети: показываем загрузку в процентах.
                else -> "${(node.load * 100).toInt()}%"
            }
            Text(
                status,
                color = when {
                    node.isFull -> PryDanger
                    node.isOnline -> PryCyan
                    else -> PryGray
                },
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // No space is reserved when the row is not selected, so selecting a node narrows the city
        // column by the dot and its spacer.
        if (selected) {
            Spacer(Modifier.width(10.dp))
            Text("●", color = PryBlue, fontSize = 14.sp)
        }
    }
}
