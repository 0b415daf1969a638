/*
 * Shows the home screen as an animated navigation destination and gives it a callback that
 * switches to the locations route without stacking duplicate entries.
 */
package com.norneno.vpn.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import com.norneno.vpn.ui.navigation.Routes
import com.norneno.vpn.ui.screens.home.HomeScreen

@Composable
internal fun AnimatedContentScope.MainShellHomeDestination(
    nav: NavHostController,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
) {
    val onOpenLocations = remember(nav) {
        {
            nav.navigate(Routes.Locations) {
                // Pops back to the graph's start destination, and saveState keeps the popped
                // entries' state so a later switch with restoreState can bring it back.
                popUpTo(nav.graph.findStartDestination().id) {
                    saveState = true
                }
                launchSingleTop = true
                restoreState = true
            }
        }
    }
    HomeScreen(onOpenLocations = onOpenLocations)
}
