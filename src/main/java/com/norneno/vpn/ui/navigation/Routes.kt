/*
 * Keeps navigation route strings as constants: root destinations first, then tab routes.
 */
package com.norneno.vpn.ui.navigation

/** Top-level (root) navigation routes. */
object Routes {
    const val Boot = "boot"
    const val Welcome = "welcome"
    const val Login = "login"
    const val Register = "register"
    const val Main = "main"

    // Tab routes
    const val Home = "home"
    const val Locations = "locations"
    const val Account = "account"
}
