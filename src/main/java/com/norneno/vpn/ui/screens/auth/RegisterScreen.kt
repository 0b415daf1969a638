/*
 * Renders the sign-up form as one scrolling column whose inputs are all read from the
 * AuthViewModel state flow and written back through its on* handlers, so the screen keeps no form
 * state of its own. The plan picker, email and password fields, country and purpose chip rows and
 * terms checkbox each pass edits straight to the view model, and the submit pill calls register
 * with no arguments. When the state later carries a user, an effect hands it back with consumeUser
 * and then calls onRegistered. Both chip rows share one MiniChip renderer and differ only in where
 * their ids and labels come from.
 */
package com.norneno.vpn.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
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
import com.norneno.vpn.R
import com.norneno.vpn.domain.model.DefaultPlans
import com.norneno.vpn.ui.openWeb
import com.norneno.vpn.ui.privacyUrl
import com.norneno.vpn.ui.termsUrl
import com.norneno.vpn.ui.components.PlanPicker
import com.norneno.vpn.ui.components.PryField
import com.norneno.vpn.ui.components.PryGhost
import com.norneno.vpn.ui.components.PryPill
import com.norneno.vpn.ui.theme.PryBlack
import com.norneno.vpn.ui.theme.PryBlue
import com.norneno.vpn.ui.theme.PryDanger
import com.norneno.vpn.ui.theme.PryGray
import com.norneno.vpn.ui.theme.PryInk
import com.norneno.vpn.ui.theme.PrySurface
import java.util.Locale

/**
 * Sign up page with a plan picker, fields, country + purpose chips.
 */
@Composable
fun RegisterScreen(
    onRegistered: () -> Unit,
    onLogin: () -> Unit,
    onBack: () -> Unit,
    vm: AuthViewModel = viewModel()
) {
    // Collection pauses while the lifecycle is below STARTED; every widget below reads this one
    // snapshot, so each emission recomposes the whole form.
    val state by vm.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Keyed on state.user, so it runs again only when that value changes. A null user does
    // nothing; a non-null user is passed back through consumeUser before onRegistered navigates
    // away.
    LaunchedEffect(state.user) {
        if (state.user != null) {
            vm.consumeUser()
            onRegistered()
        }
    }

    // Modifier order matters: the inset paddings come before verticalScroll, so the scrolling
    // viewport sits inside the system bars and shrinks above the keyboard, keeping lower fields
    // reachable. The final padding comes after the scroll, so it pads the scrolled content rather
    // than the viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PryBlack)
            .statusBarsPadding()
            .navigationBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 16.dp)
    ) {
        PryGhost(stringResource(R.string.back), onBack)
        Spacer(Modifier.height(12.dp))

        Text(
            text = stringResource(R.string.register_title),
            color = PryInk,
            fontSize = 36.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.015).em,
            lineHeight = 1.07.em,
            modifier = Modifier.padding(top = 6.dp, bottom = 8.dp)
        )
        Text(stringResource(R.string.register_lead), color = PryGray, fontSize = 17.sp)

        Spacer(Modifier.height(24.dp))
        // The highlighted plan is whatever id state.plan holds; tapping a plan only reports its id
        // to onPlan, and the view model decides the new selection.
        PlanPicker(
            plans = DefaultPlans,
            selectedId = state.plan,
            onSelect = vm::onPlan
        )
        Spacer(Modifier.height(28.dp))

        // ImeAction.Next here, with Done on the password field, gives the keyboard a forward step
        // from email to password.
        PryField(
            label = stringResource(R.string.email),
            value = state.email,
            onValueChange = vm::onEmail,
            placeholder = stringResource(R.string.email_placeholder),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            testTag = "email"
        )
        Spacer(Modifier.height(14.dp))
        PryField(
            label = stringResource(R.string.password),
            value = state.password,
            onValueChange = vm::onPassword,
            placeholder = stringResource(R.string.password_min),
            isPassword = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            testTag = "password"
        )
        Spacer(Modifier.height(18.dp))

        // Country chips
        Text(stringResource(R.string.register_country), color = PryGray, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        // Chip selection is driven entirely by state.countryCode; the row itself stores nothing.
        CountryChips(selected = state.countryCode, onSelect = vm::onCountry)

        Spacer(Modifier.height(14.dp))
        // Purpose chips
        Text(stringResource(R.string.register_purpose), color = PryGray, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        PurposeChips(selected = state.purpose, onSelect = vm::onPurpose)

        // The message is shown exactly as the view model provides it, and only while state.error
        // is non-null.
        state.error?.let {
            Text(
                text = it,
                color = PryDanger,
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 10.dp)
            )
        }

        Spacer(Modifier.height(18.dp))
        // Terms + Privacy checkbox
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = state.acceptedTerms,
                onCheckedChange = vm::onAcceptedTerms,
                colors = CheckboxDefaults.colors(checkedColor = PryBlue)
            )
            Column(modifier = Modifier.padding(start = 4.dp)) {
                // Tapping the label toggles the same flag as the checkbox by sending the negation
                // of state.acceptedTerms as read at this composition.
                Text(
                    stringResource(R.string.register_accept),
                    color = PryInk,
                    fontSize = 13.sp,
                    modifier = Modifier.clickable { vm.onAcceptedTerms(!state.acceptedTerms) }
                )
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                        stringResource(R.string.privacy),
                        color = PryBlue,
                        fontSize = 13.sp,
                        modifier = Modifier.clickable { openWeb(context, privacyUrl()) }
                    )
                    Text("  ·  ", color = PryGray, fontSize = 13.sp)
                    Text(
                        stringResource(R.string.terms),
                        color = PryBlue,
                        fontSize = 13.sp,
                        modifier = Modifier.clickable { openWeb(context, termsUrl()) }
                    )
                }
            }
        }

        Spacer(Modifier.height(22.dp))
        // While loading is true, the label switches to register_creating and the pill is disabled,
        // so register cannot fire again until loading clears. register reads the values the
        // handlers above already stored.
        PryPill(
            text = stringResource(if (state.loading) R.string.register_creating else R.string.register_free),
            onClick = vm::register,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.loading,
            testTag = "submit"
        )
        Text(
            stringResource(R.string.register_fineprint),
            color = PryGray,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 12.dp)
        )

        Spacer(Modifier.height(18.dp))
        PryGhost(stringResource(R.string.register_have), onLogin)
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Shows one chip per entry of MarketCountries. The match is case-insensitive, so a stored "us"
 * still highlights the US chip, while onSelect always sends the uppercase code from the list.
 */
@Composable
private fun CountryChips(selected: String, onSelect: (String) -> Unit) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each label is the country name from Locale in the default locale, for example "DE" gives
        // "Germany" under an English locale. If the name is blank, the raw code is shown instead.
        MarketCountries.forEach { code ->
            val label = Locale("", code).displayCountry.ifBlank { code }
            val isSelected = selected.equals(code, ignoreCase = true)
            MiniChip(
                label = label,
                selected = isSelected,
                onClick = { onSelect(code) }
            )
        }
    }
}

@Composable
private fun PurposeChips(selected: String, onSelect: (String) -> Unit) {
    // The ids are fixed strings and only the labels are localized, so onPurpose receives the same
    // id whatever the UI language. Unlike countries, matching is exact and case-sensitive.
    val items = listOf(
        "privacy" to stringResource(R.string.purpose_privacy),
        "work" to stringResource(R.string.purpose_work),
        "travel" to stringResource(R.string.purpose_travel),
        "other" to stringResource(R.string.purpose_other)
    )
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items.forEach { (id, label) ->
            val isSelected = selected == id
            MiniChip(label = label, selected = isSelected, onClick = { onSelect(id) })
        }
    }
}

/**
 * Selection is shown only through the background colour and the font weight. The 980.dp radius is
 * far larger than half of any chip's height, so the clip gives a full pill shape.
 */
@Composable
private fun MiniChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text = label,
        color = PryInk,
        fontSize = 13.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        modifier = Modifier
            .clip(RoundedCornerShape(980.dp))
            .background(if (selected) PryBlue else PrySurface)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp)
    )
}

/**
 * Two-letter country codes, 21 of them, rendered as chips in exactly this order. Adding a code
 * here adds a chip, labelled through Locale as described above.
 */
private val MarketCountries = listOf(
    "US", "GB", "IN", "ID", "AE", "DE", "FR", "NL", "TR", "BR",
    "ES", "SG", "SA", "QA", "OM", "KW", "PT", "IT", "BE", "AT", "IE"
)
