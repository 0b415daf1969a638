/*
 * Shows the account screen as an animated navigation destination and passes on the logout
 * callback; the back stack entry is ignored.
 */
package com.norneno.vpn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.norneno.vpn.ui.screens.account.AccountScreen

@Composable
internal fun AnimatedContentScope.MainShellAccountDestination(
    onLoggedOut: () -> Unit,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
) {
    AccountScreen(onLoggedOut = onLoggedOut)
}
