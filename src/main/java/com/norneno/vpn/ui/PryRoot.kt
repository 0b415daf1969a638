/*
 * Builds the app's navigation. An outer host starts at the boot route and moves among welcome,
 * register, login and main destinations, each drawn by a helper that receives the controller and
 * back-stack entry. The main shell nests a second controller for three tabs and drives a custom
 * bottom bar from that controller's current route. It also watches the shared VPN state so a
 * blocking overlay can sit above whichever tab is shown. Connecting from that overlay passes a
 * disclosure check, an optional notification prompt and the system VPN consent intent before
 * calling connect with the stored server choice.
 */
package com.norneno.vpn.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.norneno.vpn.PryApp
import com.norneno.vpn.R
import com.norneno.vpn.di.AppContainer
import com.norneno.vpn.domain.model.VpnConnectionState
import com.norneno.vpn.ui.navigation.Routes
import com.norneno.vpn.ui.screens.home.KillSwitchOverlay
import com.norneno.vpn.ui.screens.locations.LocationsScreen
import com.norneno.vpn.ui.theme.PryBlack
import com.norneno.vpn.ui.theme.PryCyan
import com.norneno.vpn.ui.theme.PryGray
import com.norneno.vpn.ui.theme.PryInk
import com.norneno.vpn.ui.theme.PryLine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun PryRoot(container: AppContainer) {
    // Remembered so the same controller survives recomposition; each top-level destination gets it
    // to move between outer routes.
    val nav = rememberNavController()

    NavHost(
        navController = nav,
        startDestination = Routes.Boot,
        modifier = Modifier.semantics { testTagsAsResourceId = true },
        // Simple fades between destinations.
        enterTransition = { fadeIn() },
        exitTransition = { fadeOut() },
    ) {
        // Only the boot destination is handed the container directly; the main shell later reads
        // it from the application instead.
        composable(Routes.Boot) { PryRootBootDestination(container, nav, it) }
        composable(Routes.Welcome) { PryRootWelcomeDestination(nav, it) }
        composable(Routes.Register) { PryRootRegisterDestination(nav, it) }
        composable(Routes.Login) { PryRootLoginDestination(nav, it) }
        composable(Routes.Main) { PryRootMainDestination(nav, it) }
    }
}

/**
 * Cold start: checks off the main thread whether a session exists and reports
 * the result through [onLoggedIn].
 */
@Composable
internal fun BootScreen(container: AppContainer, onLoggedIn: (loggedIn: Boolean) -> Unit) {
    // The Unit key runs the check once while boot stays composed. onLoggedIn is called back on the
    // composition's dispatcher after the IO work ends.
    LaunchedEffect(Unit) {
        val loggedIn = withContext(Dispatchers.IO) { bootLoggedIn(container) }
        // If boot leaves composition before the IO work ends, the effect is cancelled and this
        // callback is never reached.
        onLoggedIn(loggedIn)
    }
    Box(Modifier.fillMaxSize().background(PryBlack)) // black while the session check runs
}

/**
 * Authenticated shell: content fills the space above a bottom tab bar that
 * holds a fixed position across Home/Locations/Account. Shows the kill-switch
 * block overlay over every tab while the VPN state is Blocked.
 */
@Composable
internal fun MainShell(onWelcome: () -> Unit) {
    // A separate controller from the outer one, so tab switches stay inside the shell and never
    // touch the outer back stack.
    val inner = rememberNavController()
    val entry by inner.currentBackStackEntryAsState()
    // Before the inner graph has produced an entry, entry is null, so Home is assumed; this
    // matches the start destination, so Home is highlighted on the first frame.
    val current = entry?.destination?.route ?: Routes.Home

    val context = LocalContext.current
    // Requires the application object to be PryApp; any other application class makes this cast
    // throw.
    val container = (context.applicationContext as PryApp).container
    // Collection pauses while the lifecycle is below STARTED, and s keeps its last value
    // meanwhile.
    val s by container.vpnState.state.collectAsStateWithLifecycle()

    // Permission launchers for the kill-switch overlay's Connect action.
    val vpnPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) connectFromSettings(container)
    }
    // The grant result is ignored.
    val notifPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { /* non-blocking: connecting goes on whatever the answer */ }

    // Order matters: the disclosure gate runs first, then the notification prompt is launched but
    // not awaited, then VPN consent. A null prepareIntent means consent is already held, so
    // connecting happens at once; otherwise it waits for RESULT_OK. For example, on API 33 without
    // notification permission and without consent, both launchers fire in one call.
    fun requestConnect() {
        if (!container.settings.vpnDisclosureAccepted) return // VPN disclosure not accepted yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        val intent = container.vpn.prepareIntent()
        if (intent != null) vpnPermission.launch(intent) else connectFromSettings(container)
    }

    // Labels are resolved on each composition, so they follow the current locale.
    val tabs = listOf(
        Tab(Routes.Home, stringResource(R.string.tab_home)),
        Tab(Routes.Locations, stringResource(R.string.tab_locations)),
        Tab(Routes.Account, stringResource(R.string.tab_account)),
    )

    Box(Modifier.fillMaxSize().background(PryBlack)) {
        Column(Modifier.fillMaxSize()) {
            // weight(1f) gives the tab host all height left after the tab bar is measured.
            Box(Modifier.weight(1f)) {
                NavHost(
                    navController = inner,
                    startDestination = Routes.Home,
                    enterTransition = { fadeIn() },
                    exitTransition = { fadeOut() },
                ) {
                    composable(Routes.Home) { MainShellHomeDestination(inner, it) }
                    composable(Routes.Locations) { LocationsScreen() }
                    composable(Routes.Account) { MainShellAccountDestination(onWelcome, it) }
                }
            }
            // Popping to the start destination with saveState keeps the stack at Home plus at most
            // one tab. Going Home, Locations, Account saves Locations' state and leaves Home,
            // Account. launchSingleTop stops reselecting a tab from stacking a copy, and
            // restoreState brings a tab's saved state back.
            PryTabBar(tabs = tabs, current = current) { route ->
                inner.navigate(route) {
                    popUpTo(inner.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        }
        // Drawn after the Column inside the same Box, so it stacks over both the tab content and
        // the bar.
        if (s is VpnConnectionState.Blocked) {
            // Turning off clears the kill-switch setting first, then releases the block.
            KillSwitchOverlay(
                onConnect = { requestConnect() },
                onTurnOff = { container.settings.killSwitch = false; container.vpn.clearBlock() },
            )
        }
    }
}

/** Reconnect using the last-chosen server. */
private fun connectFromSettings(container: AppContainer) {
    // Does nothing when no node has been stored. The city falls back to the "VPN" label, while the
    // stored country is passed as is, possibly null.
    val nodeId = container.settings.selectedNodeId ?: return
    container.vpn.connect(nodeId, container.settings.lastCity ?: "VPN", container.settings.lastCountry)
}

/** Bottom tab bar with a hairline divider and a custom underline indicator. */
@Composable
private fun PryTabBar(
    tabs: List<Tab>,
    current: String,
    onSelect: (String) -> Unit,
) {
    // The inset padding sits below the row, so the tabs stay above the system navigation bar.
    Column(Modifier.fillMaxWidth().background(PryBlack).navigationBarsPadding()) {
        HorizontalDivider(
            thickness = 0.5.dp,
            color = PryLine.copy(alpha = 0.45f),
        )
        Row(
            Modifier
                .fillMaxWidth()
                .height(52.dp)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A tab counts as selected only when the current route string equals its route
            // exactly.
            tabs.forEach { tab ->
                TabItem(
                    label = tab.label,
                    selected = current == tab.route,
                    onClick = { onSelect(tab.route) },
                )
            }
        }
    }
}

@Composable
private fun RowScope.TabItem(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Paired with indication = null below, taps are still handled but no ripple is drawn.
    val interaction = remember { MutableInteractionSource() }
    // weight(1f) splits the row width equally among the tabs.
    Box(
        modifier = Modifier
            .weight(1f)
            .height(52.dp)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The selected label grows from 12 to 13 sp and turns semibold.
            Text(
                text = label,
                color = if (selected) PryInk else PryGray,
                fontSize = if (selected) 13.sp else 12.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            )
            // The indicator is always laid out and only turns transparent when unselected, so the
            // label keeps the same vertical position in both states.
            Box(
                modifier = Modifier
                    .padding(top = 5.dp)
                    .width(18.dp)
                    .height(2.dp)
                    .clip(CircleShape)
                    .background(if (selected) PryCyan else Color.Transparent),
            )
        }
    }
}
