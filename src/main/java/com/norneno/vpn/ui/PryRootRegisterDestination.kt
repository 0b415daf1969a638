/*
 * Shows the registration screen: a finished registration goes to the main route, the login link
 * pushes the login route, and back pops the current entry.
 */
package com.norneno.vpn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norneno.vpn.ui.navigation.Routes
import com.norneno.vpn.ui.screens.auth.RegisterScreen

@Composable
internal fun AnimatedContentScope.PryRootRegisterDestination(
    nav: NavHostController,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
) {
    val onRegistered = remember(nav) {
        {
            nav.navigate(Routes.Main) {
                // Pops down to and including the welcome route, so back from the main screen does
                // not lead into the sign-up screens.
                popUpTo(Routes.Welcome) { inclusive = true }
            }
        }
    }
    val onLogin = remember(nav) { { nav.navigate(Routes.Login) } }
    val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
    RegisterScreen(
        onRegistered = onRegistered,
        onLogin = onLogin,
        onBack = onBack,
    )
}
