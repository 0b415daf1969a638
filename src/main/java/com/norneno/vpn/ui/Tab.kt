/*
 * Pairs a route string with a label string, visible within this module.
 */
package com.norneno.vpn.ui

internal data class Tab(val route: String, val label: String)
