// Stand-in for WireGuard's native backend (libwg-go), which is built for Android only and cannot
// load on this JVM: a Robolectric shadow of GoBackend that skips the library load and takes the
// place of its private native wgTurnOn, wgTurnOff, wgGetSocketV4 and wgGetSocketV6. It moves no
// packets; it keeps each tunnel it was handed (name, tun fd, userspace config) by handle.
package stubs

import android.content.Context
import com.wireguard.android.backend.GoBackend
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GoBackend::class)
class WireGuardNativeStandIn {
    /** What wgTurnOn was given for one tunnel. */
    data class Tunnel(val name: String, val tunFd: Int, val config: String)

    @Implementation
    fun __constructor__(context: Context) = Unit

    companion object {
        private val next = AtomicInteger()
        /** The tunnels that are up, by handle. */
        val tunnels = ConcurrentHashMap<Int, Tunnel>()

        @JvmStatic @Implementation
        fun wgTurnOn(name: String, tunFd: Int, config: String): Int {
            // The native side refuses a config without a private key or a tun without a fd.
            if (tunFd < 0 || !config.contains("private_key=")) return -1
            return next.incrementAndGet().also { tunnels[it] = Tunnel(name, tunFd, config) }
        }

        @JvmStatic @Implementation
        fun wgTurnOff(handle: Int) { tunnels.remove(handle) }

        /** No UDP socket is opened here, so there is none to protect. */
        @JvmStatic @Implementation
        fun wgGetSocketV4(handle: Int): Int = -1

        @JvmStatic @Implementation
        fun wgGetSocketV6(handle: Int): Int = -1
    }
}
