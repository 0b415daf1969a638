/*
 * Measures node latency and chooses a node to use. probe times a TCP connect to each eligible node
 * concurrently on the IO dispatcher and returns the list in input order with latencyMs set; pick
 * then selects from that list by NodePickMode.
 */
package com.norneno.vpn.data.node

import android.os.SystemClock
import com.norneno.vpn.domain.model.Node
import com.norneno.vpn.domain.model.NodePickMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket

object NodePicker {

    /** Probes each live, online node's probe port with a TCP connect and returns the
     *  nodes with measured latency (null when unreachable); other nodes are returned
     *  unchanged. */
    suspend fun probe(nodes: List<Node>, timeoutMs: Int = 1500): List<Node> = coroutineScope {
        nodes.map { node ->
            async {
                val host = node.host
                if (!node.isLive || !node.isOnline || host.isNullOrBlank()) {
                    node
                } else {
                    // A failed connect gives null, overwriting any latency the node carried
                    // before.
                    node.copy(latencyMs = measure(host, node.probePort, timeoutMs))
                }
            }
        }.awaitAll()
    }

    fun pick(nodes: List<Node>, mode: NodePickMode, currentId: String?): Node? {
        // Online nodes that are not live are used only when no live online node exists.
        val pool = nodes.filter { it.isLive && it.isOnline }.ifEmpty { nodes.filter { it.isOnline } }
        if (pool.isEmpty()) return null
        return when (mode) {
            NodePickMode.Manual -> pool.firstOrNull { it.id == currentId } ?: pool.first()
            NodePickMode.Random -> pool.random()
            // Unmeasured nodes sort last, and ties go to lower load, then city: A at 40 ms with
            // load 5, B at 40 ms with load 2 and C unmeasured give B.
            NodePickMode.Latency -> pool.minWith(
                compareBy<Node> { it.latencyMs ?: Long.MAX_VALUE }.thenBy { it.load }.thenBy { it.city },
            )
        }
    }

    private suspend fun measure(host: String, port: Int, timeoutMs: Int): Long? =
        withContext(Dispatchers.IO) {
            // Timing starts before the address is built, so host name lookup counts toward the
            // measured latency.
            val started = SystemClock.elapsedRealtime()
            try {
                Socket().use { it.connect(InetSocketAddress(host, port), timeoutMs) }
                SystemClock.elapsedRealtime() - started
            } catch (_: Exception) {
                // A refused or failed connect, however fast, means the node is unreachable.
                null
            }
        }
}
