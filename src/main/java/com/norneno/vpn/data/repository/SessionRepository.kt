/*
 * Creates a session for a node id, mapping the response's session field to a SessionConfig, and
 * deletes a session by its id.
 */
package com.norneno.vpn.data.repository

import com.norneno.vpn.data.api.ApiClient
import com.norneno.vpn.data.api.CreateSessionRequest
import com.norneno.vpn.data.api.bodyOrThrow
import com.norneno.vpn.data.api.toDomain
import com.norneno.vpn.domain.model.SessionConfig

class SessionRepository(private val api: ApiClient) {
    suspend fun create(nodeId: String): SessionConfig =
        bodyOrThrow(api.api().createSession(CreateSessionRequest(nodeId)), api.json)
            .session.toDomain()

    suspend fun delete(sessionId: String) {
        val r = api.api().deleteSession(sessionId)
        // A successful delete response body is never read; only a failed response goes through
        // bodyOrThrow.
        if (!r.isSuccessful) bodyOrThrow(r, api.json)
    }
}
