/*
 * Fetches the node list from ApiClient and maps each returned entry to a domain Node, keeping
 * server order.
 */
package com.norneno.vpn.data.repository

import com.norneno.vpn.data.api.ApiClient
import com.norneno.vpn.data.api.bodyOrThrow
import com.norneno.vpn.data.api.toDomain
import com.norneno.vpn.domain.model.Node

class NodeRepository(private val api: ApiClient) {
    suspend fun list(): List<Node> =
        bodyOrThrow(api.api().nodes(), api.json).nodes.map { it.toDomain() }
}
