/*
 * Immutable snapshot of the home screen: node list, selected node, loading flag, load error and
 * pick mode.
 */
package com.norneno.vpn.ui.screens.home

import com.norneno.vpn.domain.model.Node
import com.norneno.vpn.domain.model.NodePickMode

data class HomeUi(
    val nodes: List<Node> = emptyList(),
    val selected: Node? = null,
    val loadingNodes: Boolean = true,
    val nodesError: String? = null,
    val pickMode: NodePickMode = NodePickMode.Latency,
)
