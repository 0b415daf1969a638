package com.norneno.vpn.data.vpn

import android.content.Context
import android.net.VpnService
import com.wireguard.android.backend.GoBackend
import com.wireguard.config.Config
import java.io.BufferedReader
import java.io.StringReader

/**
 * Thin adapter over WireGuard's [GoBackend]. The native bridge methods
 * wgTurnOn / wgTurnOff / wgGetSocketV4 / wgGetSocketV6 are not public, so
 * they are called reflectively.
 */
object WgEngine {

    @Volatile private var loaded = false

    /** Loads the native library once; a flag avoids rechecking. */
    fun load(context: Context) {
        // Lock-free fast path; the volatile flag makes the write below visible to other threads.
        if (loaded) return
        synchronized(this) {
            if (!loaded) {
                // Constructing GoBackend loads the native library; the
                // instance itself is not kept.
                GoBackend(context.applicationContext)
                loaded = true
            }
        }
    }

    /** Parse a wg-quick text config. Throws BadConfigException (library type)
     *  on malformed input. */
    fun parse(conf: String): Config =
        Config.parse(BufferedReader(StringReader(conf)))

    /**
     * Reflectively calls GoBackend's private native wgTurnOn(...) and returns
     * the tunnel handle it reports.
     */
    fun turnOn(ifName: String, tunFd: Int, userspaceConfig: String): Int {
        // Name and parameter types must match the private native signature exactly, or this throws
        // NoSuchMethodException. The lookup is repeated on every call.
        val m = GoBackend::class.java.getDeclaredMethod(
            "wgTurnOn", String::class.java, Int::class.javaPrimitiveType, String::class.java
        ).apply { isAccessible = true }
        // Static method, so it is invoked with a null receiver.
        return m.invoke(null, ifName, tunFd, userspaceConfig) as Int
    }

    fun turnOff(handle: Int) {
        // A negative handle means no tunnel, so the native call is skipped.
        if (handle < 0) return
        val m = GoBackend::class.java.getDeclaredMethod(
            "wgTurnOff", Int::class.javaPrimitiveType
        ).apply { isAccessible = true }
        m.invoke(null, handle)
    }

    /** Reflectively protect the WireGuard UDP sockets (v4 + v6) so their
     *  packets bypass the VPN. No-op for a socket that isn't open (< 0). */
    fun protectSockets(service: VpnService, handle: Int) {
        protect(service, nativeInt("wgGetSocketV4", handle))
        protect(service, nativeInt("wgGetSocketV6", handle))
    }

    /**
     * Build a wg-quick config string from session values. Blank DNS entries
     * are dropped; an empty [allowedIps] resolves to both full-tunnel families.
     */
    fun confFromSession(
        privateKey: String,
        address: String,
        dns: List<String>,
        peerPublic: String,
        endpoint: String,
        allowedIps: List<String>,
    ): String {
        val dnsLine = dns.filter { it.isNotBlank() }.joinToString(", ")
        val ips = allowedIps.ifEmpty { listOf("0.0.0.0/0", "::/0") }.joinToString(", ")
        return buildString {
            appendLine("[Interface]")
            appendLine("PrivateKey = ${privateKey.trim()}")
            appendLine("Address = ${address.trim()}")
            if (dnsLine.isNotEmpty()) appendLine("DNS = $dnsLine")
            appendLine("MTU = 1420")
            appendLine()
            appendLine("[Peer]")
            appendLine("PublicKey = ${peerPublic.trim()}")
            appendLine("Endpoint = ${endpoint.trim()}")
            appendLine("AllowedIPs = $ips")
            appendLine("PersistentKeepalive = 25")
        }
    }

    /**
     * Assumes a static method taking one int and returning an Int; any other return type fails the
     * cast.
     */
    private fun nativeInt(name: String, handle: Int): Int {
        val m = GoBackend::class.java.getDeclaredMethod(
            name, Int::class.javaPrimitiveType
        ).apply { isAccessible = true }
        return m.invoke(null, handle) as Int
    }

    private fun protect(service: VpnService, fd: Int) {
        // A negative fd means the socket is not open.
        if (fd >= 0) service.protect(fd)
    }
}
