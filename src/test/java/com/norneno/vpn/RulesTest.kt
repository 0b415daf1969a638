/*
 * Checks, without any screen, NodePicker's choice and probe, groupedByCountry's order and busy
 * flag, bodyOrThrow together with userMessage for failed responses, and
 * ApiClient.normalizeBaseUrl. Only the probe opens a socket, and only the string lookups need the
 * Robolectric application. node() fills the remaining Node arguments with fixed values, so each
 * case differs only in the fields it names.
 */
package com.norneno.vpn

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norneno.vpn.data.api.ApiClient
import com.norneno.vpn.data.api.ApiException
import com.norneno.vpn.data.api.bodyOrThrow
import com.norneno.vpn.data.api.userMessage
import com.norneno.vpn.data.node.NodePicker
import com.norneno.vpn.domain.model.Node
import com.norneno.vpn.domain.model.NodePickMode
import com.norneno.vpn.domain.model.groupedByCountry
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.Response
import java.net.ServerSocket

/** The rules the jobs rest on: node picking, grouping, and the API's errors. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    private val app: PryApp = ApplicationProvider.getApplicationContext()

    private fun node(id: String, status: String = "online", load: Double = 0.5, latency: Long? = null,
                     kind: String = "live", cc: String = "DE", city: String = id) =
        Node(id, id, "Country $cc", city, cc, load, status, emptyList(), kind, "127.0.0.1", 443, latency)

    @Test fun pickingPrefersLiveOnlineNodesByLatencyThenLoadAndKeepsAManualChoice() {
        val nodes = listOf(
            node("slow", latency = 90), node("fast-busy", latency = 20, load = 0.9),
            node("fast-idle", latency = 20, load = 0.1), node("unmeasured", latency = null),
            node("full", status = "full", latency = 1), node("dummy", kind = "dummy", latency = 1),
        )
        // fast-busy and fast-idle tie at 20 ms, so load breaks the tie (0.1 beats 0.9). full and
        // dummy, though faster at 1 ms, are skipped because one is not online and the other is not
        // live.
        assertEquals("fast-idle", NodePicker.pick(nodes, NodePickMode.Latency, null)?.id)
        assertEquals("slow", NodePicker.pick(nodes, NodePickMode.Manual, "slow")?.id)
        // A manual choice that is gone falls back to the first live, online node.
        assertEquals("slow", NodePicker.pick(nodes, NodePickMode.Manual, "full")?.id)
        // Without live nodes any online node serves; with none online there is no pick.
        assertEquals("dummy", NodePicker.pick(listOf(node("dummy", kind = "dummy")), NodePickMode.Random, null)?.id)
        assertNull(NodePicker.pick(listOf(node("x", status = "offline")), NodePickMode.Latency, null))
        // A probe port that refuses, however fast, leaves the node unmeasured.
        val refused = ServerSocket(0).use { it.localPort }
        // single() also requires exactly one node back for the one node passed in.
        assertNull(runBlocking { NodePicker.probe(listOf(node("down").copy(probePort = refused))) }.single().latencyMs)
    }

    @Test fun countriesSortByOnlineNodesAndABusyCountryIsOneWithOnlyFullNodes() {
        val groups = listOf(
            node("es", status = "full", cc = "ES"), node("de1", cc = "DE", city = "B"),
            node("de2", cc = "DE", city = "A", status = "offline"), node("nl", cc = "NL"),
        ).groupedByCountry()
        // DE and NL each have one online node, so their relative order rests on the tie-break. ES,
        // with none online, comes last.
        assertEquals(listOf("DE", "NL", "ES"), groups.map { it.code })
        // de1 (city B) stays ahead of de2 (city A), so city name alone does not order the nodes
        // within a country.
        assertEquals(listOf("de1", "de2"), groups[0].nodes.map { it.id })
        // Only ES, whose sole node is full, is allBusy. DE's offline node does not make DE busy.
        assertEquals(listOf(false, false, true), groups.map { it.allBusy })
    }

    /**
     * Wraps a status and a JSON body in a Retrofit error response of any body type, for
     * bodyOrThrow.
     */
    private fun <T> error(status: Int, body: String): Response<T> =
        Response.error(status, body.toResponseBody("application/json".toMediaType()))

    @Test fun apiErrorsMapToTheAppsMessagesByCodeThenStatus() {
        val json = Json { ignoreUnknownKeys = true }
        val taken = assertThrows(ApiException::class.java) {
            bodyOrThrow(error<Unit>(409, """{"error":{"code":"email_taken","message":""}}"""), json)
        }
        // 409 with code email_taken and an empty message maps to the conflict string.
        assertEquals(app.getString(R.string.err_conflict), taken.userMessage(app))
        // A body that is not JSON still maps by status alone, here 403 to the forbidden string.
        val limit = assertThrows(ApiException::class.java) { bodyOrThrow(error<Unit>(403, "not json"), json) }
        assertEquals(app.getString(R.string.err_forbidden), limit.userMessage(app))
        val other = assertThrows(ApiException::class.java) {
            bodyOrThrow(error<Unit>(500, """{"error":{"code":"boom","message":"Server says no"}}"""), json)
        }
        // An unrecognised code that comes with a message passes the server's message through.
        assertEquals("Server says no", other.userMessage(app))
        // A plain IOException, not only an ApiException, maps to the network string.
        assertEquals(app.getString(R.string.err_network), java.io.IOException().userMessage(app))
        // A 200 response with a null body also throws, so callers are never handed null.
        assertThrows(ApiException::class.java) { bodyOrThrow(Response.success<String>(200, null), json) }
    }

    @Test fun theBaseUrlAlwaysEndsInASlashAndFallsBackWhenBlank() {
        // Surrounding spaces are trimmed and exactly one trailing slash is added.
        assertEquals("http://127.0.0.1:1/v1/", ApiClient.normalizeBaseUrl(" http://127.0.0.1:1/v1 "))
        assertEquals("http://10.0.2.2:8788/v1/", ApiClient.normalizeBaseUrl(""))
    }
}
