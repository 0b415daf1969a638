// Stand-in for the app's control plane, the REST/JSON API under /v1 that PryApi calls: accounts,
// tokens, the node list (from stubs/nodes.json) and WireGuard sessions, kept in memory. Written
// from the app's callers and DTOs; it serves on 127.0.0.1 with the JDK's HTTP server, and makes
// each session's key pair with the real com.wireguard.crypto classes.
package stubs

import com.norneno.vpn.domain.model.DefaultPlans
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.wireguard.crypto.KeyPair
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class ControlPlane private constructor(private val server: HttpServer, nodesFile: File) {
    class Account(val id: String, val email: String, val salt: ByteArray, val hash: ByteArray,
                  val plan: String, val createdAt: Instant)
    class Session(val id: String, val userId: String, val nodeId: String, val json: JsonObject)
    private class Failure(val status: Int, val code: String, message: String) : Exception(message)

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/v1"

    val accounts = ConcurrentHashMap<String, Account>()
    val tokens = ConcurrentHashMap<String, String>()
    val sessions = ConcurrentHashMap<String, Session>()
    private val random = SecureRandom()
    private val addresses = AtomicInteger(1)
    private val nodes: List<JsonObject> = Json.parseToJsonElement(nodesFile.readText()).let { it as JsonArray }
        .map { JsonObject(it.jsonObject + ("host" to JsonPrimitive("127.0.0.1")) + ("kind" to JsonPrimitive("live"))) }
    /** Each node's own WireGuard key pair, made at start. */
    private val nodeKeys = nodes.associate { it.str("id") to KeyPair() }

    init {
        server.createContext("/v1/") { ex -> handle(ex) }
        server.executor = Executors.newFixedThreadPool(4)
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            route(ex.requestMethod, ex.requestURI.path.removePrefix("/v1/").trimEnd('/'), ex)
        } catch (f: Failure) {
            f.status to buildJsonObject { put("error", buildJsonObject { put("code", f.code); put("message", f.message) }) }
        } catch (e: Exception) {
            400 to buildJsonObject { put("error", buildJsonObject { put("code", "bad_request"); put("message", e.toString()) }) }
        }
        val bytes = body?.toString()?.toByteArray() ?: ByteArray(0)
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun route(method: String, path: String, ex: HttpExchange): Pair<Int, JsonElement?> = when {
        method == "GET" && path == "meta" -> 200 to buildJsonObject {
            put("offer_ends", Instant.now().plus(30, ChronoUnit.DAYS).toString().take(10))
            put("network", buildJsonObject {
                put("servers", nodes.size)
                put("countries", nodes.map { it.str("country_code") }.distinct().size)
                put("online", nodes.count { it.str("status") == "online" })
                put("full", nodes.count { it.str("status") == "full" })
            })
        }
        method == "POST" && path == "auth/register" -> {
            val b = body(ex)
            val email = b.str("email").trim().lowercase()
            val password = b.str("password")
            val plan = b.str("plan")
            if (!email.contains("@") || password.length < 8) throw Failure(400, "invalid_request", "Email or password not valid.")
            if (DefaultPlans.none { it.id == plan }) throw Failure(400, "invalid_plan", "Unknown plan.")
            val salt = ByteArray(16).also(random::nextBytes)
            val account = Account(UUID.randomUUID().toString(), email, salt, hash(salt, password), plan, Instant.now())
            if (accounts.putIfAbsent(email, account) != null) throw Failure(409, "email_taken", "")
            201 to signIn(account)
        }
        method == "POST" && path == "auth/login" -> {
            val b = body(ex)
            val account = accounts[b.str("email").trim().lowercase()]
            if (account == null || !MessageDigest.isEqual(account.hash, hash(account.salt, b.str("password"))))
                throw Failure(401, "invalid_credentials", "")
            200 to signIn(account)
        }
        method == "GET" && path == "me" -> 200 to user(auth(ex))
        method == "GET" && path == "me/export" -> auth(ex).let { a ->
            200 to buildJsonObject { put("user", user(a)); put("sessions", JsonArray(sessionsOf(a).map { it.json })) }
        }
        method == "DELETE" && path == "me" -> auth(ex).let { a ->
            accounts.remove(a.email)
            tokens.values.removeIf { it == a.id }
            sessions.values.removeIf { it.userId == a.id }
            204 to null
        }
        method == "GET" && path == "nodes" -> auth(ex).let {
            200 to buildJsonObject { put("nodes", JsonArray(nodes.map { JsonObject(it + ("probe_port" to JsonPrimitive(port))) })) }
        }
        method == "GET" && path == "sessions" -> auth(ex).let { a ->
            200 to buildJsonObject { put("sessions", JsonArray(sessionsOf(a).map { it.json })) }
        }
        method == "POST" && path == "sessions" -> createSession(auth(ex), body(ex).str("node_id"))
        method == "DELETE" && path.startsWith("sessions/") -> auth(ex).let { a ->
            val s = sessions[path.removePrefix("sessions/")]
            if (s == null || s.userId != a.id) throw Failure(404, "not_found", "")
            sessions.remove(s.id)
            204 to null
        }
        else -> throw Failure(404, "not_found", "")
    }

    private fun createSession(a: Account, nodeId: String): Pair<Int, JsonElement> {
        val node = nodes.firstOrNull { it.str("id") == nodeId } ?: throw Failure(404, "not_found", "")
        when (node.str("status")) {
            "full" -> throw Failure(503, "node_full", "")
            "online" -> Unit
            else -> throw Failure(503, "node_unavailable", "")
        }
        val limit = limitOf(a)
        if (limit > 0 && sessionsOf(a).size >= limit) throw Failure(403, "device_limit", "")
        val client = KeyPair()
        val n = addresses.getAndIncrement()
        val id = UUID.randomUUID().toString()
        val now = Instant.now()
        val json = buildJsonObject {
            put("id", id)
            put("node_id", nodeId)
            put("status", "active")
            put("created_at", now.toString())
            put("expires_at", now.plus(1, ChronoUnit.DAYS).toString())
            put("client_private_key", client.privateKey.toBase64())
            put("client_public_key", client.publicKey.toBase64())
            put("interface", buildJsonObject {
                put("address", "10.64.${n / 250}.${n % 250 + 2}/32")
                put("dns", JsonArray(listOf(JsonPrimitive("10.64.0.1"))))
                put("public_key", nodeKeys.getValue(nodeId).publicKey.toBase64())
                put("endpoint", "127.0.0.1:${node["wg_port"]!!.jsonPrimitive.int}")
                put("allowed_ips", JsonArray(listOf(JsonPrimitive("0.0.0.0/0"), JsonPrimitive("::/0"))))
                put("mtu", 1420)
            })
        }
        sessions[id] = Session(id, a.id, nodeId, json)
        return 201 to buildJsonObject { put("session", json) }
    }

    private fun signIn(a: Account): JsonObject {
        val token = ByteArray(32).also(random::nextBytes).let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
        tokens[token] = a.id
        return buildJsonObject { put("token", token); put("user", user(a)) }
    }

    private fun user(a: Account) = buildJsonObject {
        put("id", a.id)
        put("email", a.email)
        put("plan", a.plan)
        put("created_at", a.createdAt.toString())
        put("devices_used", sessionsOf(a).size)
        put("devices_limit", limitOf(a))
    }

    private fun limitOf(a: Account) = DefaultPlans.first { it.id == a.plan }.deviceCount
    private fun sessionsOf(a: Account) = sessions.values.filter { it.userId == a.id }

    private fun auth(ex: HttpExchange): Account {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val userId = token?.let(tokens::get) ?: throw Failure(401, "unauthorized", "")
        return accounts.values.firstOrNull { it.id == userId } ?: throw Failure(401, "unauthorized", "")
    }

    private fun body(ex: HttpExchange): JsonObject =
        Json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject

    private fun hash(salt: ByteArray, password: String): ByteArray =
        MessageDigest.getInstance("SHA-256").run { update(salt); digest(password.toByteArray()) }

    private fun JsonObject.str(key: String): String = this[key]?.jsonPrimitive?.content ?: ""

    companion object {
        /** Serves on 127.0.0.1: [port] 0 takes a free one. */
        fun start(port: Int = 0, nodesFile: File = File("stubs/nodes.json")): ControlPlane =
            ControlPlane(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0), nodesFile)
    }
}
