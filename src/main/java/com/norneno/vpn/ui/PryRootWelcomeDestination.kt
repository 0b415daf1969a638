/*
 * Shows the welcome screen with callbacks that push the register or login route, leaving welcome
 * on the back stack to return to.
 */
package com.norneno.vpn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norneno.vpn.ui.navigation.Routes
import com.norneno.vpn.ui.screens.welcome.WelcomeScreen

@Composable
internal fun AnimatedContentScope.PryRootWelcomeDestination(
    nav: NavHostController,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
) {
    // Keyed on nav, so each lambda stays the same across recompositions.
    val onRegister = remember(nav) { { nav.navigate(Routes.Register) } }
    val onLogin = remember(nav) { { nav.navigate(Routes.Login) } }
    WelcomeScreen(
        onRegister = onRegister,
        onLogin = onLogin,
    )
}
