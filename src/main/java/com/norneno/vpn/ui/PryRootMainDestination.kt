/*
 * Shows the main shell as a root destination; its welcome callback navigates back to welcome.
 */
package com.norneno.vpn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.norneno.vpn.ui.navigation.Routes

@Composable
fun AnimatedContentScope.PryRootMainDestination(
    nav: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    MainShell(onWelcome = {
        nav.navigate(Routes.Welcome) {
            // The inclusive pop removes main, so back from welcome does not reopen it.
            popUpTo(Routes.Main) { inclusive = true }
        }
    })
}
