// Stand-in for the device's tun interface: Robolectric's VpnService.Builder.establish() gives no
// tun, so this shadow returns a usable file descriptor (a temporary file) for the interface the
// Builder was set up with. android.net.InetAddresses.parseNumericAddress, which WireGuard's config
// parser calls on Android, reaches a method only Android's libcore has; the shadow below parses
// numeric addresses with the JVM's own InetAddress.
package stubs

import android.net.InetAddresses
import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import java.net.InetAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(VpnService.Builder::class)
class TunStandIn {
    @Implementation
    fun establish(): ParcelFileDescriptor {
        val file = File.createTempFile("tun", null).apply { deleteOnExit() }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE)
    }
}

@Implements(InetAddresses::class)
class NumericAddressStandIn {
    companion object {
        private val numeric = Regex("""^(\d{1,3}(\.\d{1,3}){3}|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*)$""")

        @JvmStatic @Implementation
        fun parseNumericAddress(address: String): InetAddress {
            require(numeric.matches(address)) { "Not a numeric address: $address" }
            return InetAddress.getByName(address)
        }
    }
}
