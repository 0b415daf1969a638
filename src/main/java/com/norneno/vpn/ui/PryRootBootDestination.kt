/*
 * Shows the boot screen and, once it reports the login result, goes to the main route when logged
 * in and to the welcome route otherwise.
 */
package com.norneno.vpn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.norneno.vpn.di.AppContainer
import com.norneno.vpn.ui.navigation.Routes

@Composable
internal fun AnimatedContentScope.PryRootBootDestination(
    container: AppContainer,
    nav: NavHostController,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
) {
    val onLoggedIn = remember(nav) {
        { loggedIn: Boolean ->
            nav.navigate(if (loggedIn) Routes.Main else Routes.Welcome) {
                // Removing the boot route itself means back cannot return to the boot screen.
                popUpTo(Routes.Boot) { inclusive = true }
            }
        }
    }
    BootScreen(
        container = container,
        onLoggedIn = onLoggedIn,
    )
}
