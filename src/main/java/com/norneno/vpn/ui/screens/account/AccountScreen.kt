/*
 * Builds the account screen from the state that AccountViewModel exposes, and sends every user
 * action back to that view model. Two effects react to state flags: one calls the logout callback,
 * and the other hands an export payload to the system share sheet before telling the view model it
 * was consumed. The body shows the account details card, a server URL editor in debug builds only,
 * a language picker, links, logout, export and a two-step delete confirmation. LanguagePicker and
 * LanguageRow read and set the app language directly, outside the view model.
 */
package com.norneno.vpn.ui.screens.account

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norneno.vpn.BuildConfig
import com.norneno.vpn.R
import com.norneno.vpn.ui.applyAppLanguage
import com.norneno.vpn.ui.AppLanguages
import com.norneno.vpn.ui.currentAppLanguageTag
import com.norneno.vpn.ui.openWeb
import com.norneno.vpn.ui.privacyUrl
import com.norneno.vpn.ui.termsUrl
import com.norneno.vpn.ui.components.GroupCard
import com.norneno.vpn.ui.components.PryField
import com.norneno.vpn.ui.components.PryGhost
import com.norneno.vpn.ui.components.PryMessage
import com.norneno.vpn.ui.components.PryPill
import com.norneno.vpn.ui.theme.PryBlack
import com.norneno.vpn.ui.theme.PryBlue
import com.norneno.vpn.ui.theme.PryDanger
import com.norneno.vpn.ui.theme.PryGray
import com.norneno.vpn.ui.theme.PryInk
import com.norneno.vpn.ui.theme.PrySurface

@Composable
fun AccountScreen(onLoggedOut: () -> Unit, vm: AccountViewModel = viewModel()) {
    // Collecting with lifecycle awareness stops state updates while the screen is below STARTED,
    // and each new value recomposes the whole Column.
    val ui by vm.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // The effect restarts whenever loggedOut changes, but it calls the callback only when the flag
    // is true, so a false value does nothing.
    LaunchedEffect(ui.loggedOut) { if (ui.loggedOut) onLoggedOut() }

    // The export is handed to the system share sheet so the user picks where it goes.
    LaunchedEffect(ui.exportPayload) {
        // A null payload exits early, so the effect also runs harmlessly when the key changes back
        // to null.
        val payload = ui.exportPayload ?: return@LaunchedEffect
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "application/json"
            putExtra(Intent.EXTRA_SUBJECT, "NorneNo")
            putExtra(Intent.EXTRA_TEXT, payload)
        }
        // consumeExport is called only after startActivity returns without throwing.
        context.startActivity(Intent.createChooser(send, context.getString(R.string.export_data)))
        vm.consumeExport()
    }

    // imePadding comes before verticalScroll, so the scrolled area shrinks above the keyboard and
    // the debug URL field can still be scrolled into view.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PryBlack)
            .statusBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
    ) {
        Spacer(Modifier.height(28.dp))
        Text(stringResource(R.string.account_kicker), color = PryGray, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Text(
            stringResource(R.string.account_title),
            color = PryInk,
            fontSize = 48.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.015).em,
            modifier = Modifier.padding(top = 4.dp, bottom = 24.dp),
        )

        // The full-screen loading or error message shows only while no user has loaded yet. Once a
        // user exists, a refresh error appears under the card and the last known details
        // stay visible.
        if (ui.loading && ui.user == null) {
            PryMessage(stringResource(R.string.state_loading))
        } else if (ui.error != null && ui.user == null) {
            PryMessage(ui.error!!, action = stringResource(R.string.retry), onAction = vm::refresh)
        } else {
            // This branch also runs when nothing is loading, there is no error and user is still
            // null; the card then shows "—" for email and plan.
            GroupCard {
                LabelValue(stringResource(R.string.label_email), ui.user?.email ?: "—")
                Spacer(Modifier.height(16.dp))
                LabelValue(stringResource(R.string.label_plan), ui.user?.planTitle ?: "—")
                // The devices row appears only when both counts are non-null. For example, used 2
                // and limit 5 render "2 / 5", while a limit of 0 renders the unlimited string
                // whatever used is.
                val used = ui.user?.devicesUsed; val limit = ui.user?.devicesLimit
                if (used != null && limit != null) {
                    Spacer(Modifier.height(16.dp))
                    LabelValue(
                        stringResource(R.string.label_devices),
                        if (limit == 0) stringResource(R.string.unlimited) else "$used / $limit",
                    )
                }
            }
            // This error is shown only when user is non-null, because the null-user case was
            // handled by the earlier branch; it appears below the card with a retry action.
            if (ui.error != null) {
                PryMessage(ui.error!!, modifier = Modifier.padding(top = 4.dp),
                    action = stringResource(R.string.retry), onAction = vm::refresh)
            }
        }

        // BuildConfig.DEBUG is a compile-time flag, so release builds never show the server URL
        // editor.
        if (BuildConfig.DEBUG) {
            Spacer(Modifier.height(28.dp))
            Text(stringResource(R.string.debug_server), color = PryGray, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            // The field edits ui.baseUrl through onBaseUrl on each keystroke, and nothing is saved
            // until the pill calls saveBaseUrl. The build's API_BASE_URL is passed as the
            // placeholder.
            PryField(
                value = ui.baseUrl,
                onValueChange = vm::onBaseUrl,
                label = stringResource(R.string.control_plane_url),
                placeholder = BuildConfig.API_BASE_URL,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
            )
            Spacer(Modifier.height(12.dp))
            PryPill(stringResource(R.string.save_url), onClick = vm::saveBaseUrl, modifier = Modifier.fillMaxWidth())
            Text(
                stringResource(R.string.debug_hint),
                color = PryGray, fontSize = 12.sp, modifier = Modifier.padding(top = 10.dp),
            )
        }

        Spacer(Modifier.height(36.dp))
        Text(stringResource(R.string.language), color = PryGray, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(10.dp))
        LanguagePicker()

        Spacer(Modifier.height(28.dp))
        PryGhost(stringResource(R.string.privacy), onClick = { openWeb(context, privacyUrl()) })
        Spacer(Modifier.height(8.dp))
        PryGhost(stringResource(R.string.terms), onClick = { openWeb(context, termsUrl()) })
        Spacer(Modifier.height(24.dp))
        PryGhost(stringResource(R.string.logout), onClick = vm::logout)
        Spacer(Modifier.height(16.dp))
        // Export account data (shared via the system share sheet).
        PryGhost(
            stringResource(if (ui.exporting) R.string.export_loading else R.string.export_data),
            onClick = vm::exportAccount,
            enabled = !ui.exporting && !ui.deleting,
        )
        Spacer(Modifier.height(24.dp))
        // Deletion takes two steps: askDelete sets confirmDelete, which replaces the single button
        // with a warning, a confirm pill and a cancel button.
        if (ui.confirmDelete) {
            Text(stringResource(R.string.delete_confirm), color = PryDanger, fontSize = 14.sp)
            Spacer(Modifier.height(12.dp))
            // While deleting, the pill is disabled and shows its loading label, so a second tap
            // cannot send another delete request.
            PryPill(
                text = stringResource(if (ui.deleting) R.string.delete_loading else R.string.delete_action),
                onClick = vm::deleteAccount,
                enabled = !ui.deleting,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(8.dp))
            PryGhost(stringResource(R.string.cancel), onClick = vm::cancelDelete)
        } else {
            PryGhost(stringResource(R.string.delete_account), onClick = vm::askDelete)
        }
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * Stacks a small gray label above a larger, bold value, with no spacing before the label; callers
 * add Spacers between pairs.
 */
@Composable
private fun LabelValue(label: String, value: String) {
    Text(label, color = PryGray, fontSize = 13.sp)
    Text(value, color = PryInk, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = 4.dp))
}

/**
 * Marks one row as selected by comparing each language's tag with currentAppLanguageTag(). The
 * system row is selected when that tag is blank.
 */
@Composable
private fun LanguagePicker() {
    val current = currentAppLanguageTag()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(PrySurface),
    ) {
        // The system row passes null as its code, so LanguageRow shows no code on its right side.
        LanguageRow(stringResource(R.string.language_system), null, selected = current.isBlank()) {
            applyAppLanguage("")
        }
        for (lang in AppLanguages) {
            // Indonesian may be reported as either "in" or "id"; treat both as the same row.
            val selected = current == lang.tag || (lang.tag == "in" && current == "id")
            // The row shows nativeName as its label and code on the right, but tapping it applies
            // tag, which is what the selection check compares against.
            LanguageRow(lang.nativeName, lang.code, selected) {
                applyAppLanguage(lang.tag)
            }
        }
    }
}

/**
 * Draws one tappable row as a radio-style ring, the name and an optional code; the whole padded
 * row is the click target.
 */
@Composable
private fun LanguageRow(name: String, code: String?, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both boxes are 18dp and centred, so the 8dp selected dot sits in the middle of the ring,
        // and both switch to PryBlue together.
        Box(contentAlignment = Alignment.Center, modifier = Modifier.size(18.dp)) {
            Box(
                modifier = Modifier.size(18.dp).border(
                    width = 1.5.dp,
                    color = if (selected) PryBlue else PryGray,
                    shape = CircleShape,
                ),
            )
            if (selected) Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(PryBlue))
        }
        Text(
            name,
            color = PryInk,
            fontSize = 15.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            modifier = Modifier.weight(1f).padding(start = 12.dp),
        )
        if (code != null) Text(code, color = PryGray, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
