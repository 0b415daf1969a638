/*
 * Decodes the nodes list, and a body without a nodes key yields an empty list.
 */
package com.norneno.vpn.data.api

import kotlinx.serialization.Serializable

@Serializable
data class NodesResponse(val nodes: List<NodeDto> = emptyList())
