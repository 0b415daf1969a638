/*
 * Serializable body holding one node id, encoded under the JSON key node_id.
 */
package com.norneno.vpn.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateSessionRequest(
    @SerialName("node_id") val nodeId: String,
)
