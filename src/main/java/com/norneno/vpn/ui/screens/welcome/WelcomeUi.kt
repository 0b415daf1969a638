/*
 * Holds the welcome screen's status text; an empty string means nothing is shown.
 */
package com.norneno.vpn.ui.screens.welcome

internal data class WelcomeUi(val line: String = "")
