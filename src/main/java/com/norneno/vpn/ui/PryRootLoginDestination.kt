/*
 * Shows the login screen as a root destination and maps its callbacks to navigation: success opens
 * main, register pushes the register route, and back pops the stack.
 */
package com.norneno.vpn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norneno.vpn.ui.navigation.Routes
import com.norneno.vpn.ui.screens.auth.LoginScreen

// Root wiring: login destination; a successful login replaces the welcome flow with main.
@Composable
fun AnimatedContentScope.PryRootLoginDestination(
    nav: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    LoginScreen(
        onLoggedIn = {
            nav.navigate(Routes.Main) {
                // The inclusive pop removes welcome and everything above it, so back from main
                // cannot reach login.
                popUpTo(Routes.Welcome) { inclusive = true }
            }
        },
        onRegister = { nav.navigate(Routes.Register) },
        onBack = { nav.popBackStack() }
    )
}
