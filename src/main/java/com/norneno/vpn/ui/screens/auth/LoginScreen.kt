/*
 * Renders a login form whose field values, error text and loading flag come from the AuthViewModel
 * state, with each edit sent back through the view model's handlers. Pressing the submit pill
 * calls vm.login. When the state later holds a non-null user, an effect calls consumeUser and then
 * onLoggedIn. The back and register links forward straight to the caller's callbacks.
 */
package com.norneno.vpn.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.norneno.vpn.ui.components.PryField
import com.norneno.vpn.ui.components.PryGhost
import com.norneno.vpn.ui.components.PryPill
import com.norneno.vpn.ui.theme.PryBlack
import com.norneno.vpn.ui.theme.PryDanger
import com.norneno.vpn.ui.theme.PryGray
import com.norneno.vpn.ui.theme.PryInk

@Composable
fun LoginScreen(onLoggedIn: () -> Unit, onRegister: () -> Unit, onBack: () -> Unit, vm: AuthViewModel = viewModel()) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // updates are not gathered while the screen is in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    // Keyed on state.user, so it re-runs each time the user value changes. The null check skips
    // the first composition and any later null value. consumeUser is called before onLoggedIn is
    // invoked.
    LaunchedEffect(state.user) { if (state.user != null) { vm.consumeUser(); onLoggedIn() } }

    // The system-bar and IME paddings come before verticalScroll, so the scrolling area stays
    // clear of the bars and the keyboard. The padding after verticalScroll insets the scrolled
    // content itself.
    Column(
        Modifier.fillMaxSize().background(PryBlack).statusBarsPadding().navigationBarsPadding().imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PryGhost(stringResource(R.string.back), onClick = onBack)
        Spacer(Modifier.height(24.dp))
        Text("NorneNo", color = PryGray, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Text(
            stringResource(R.string.login_title),
            modifier = Modifier.padding(top = 4.dp, bottom = 28.dp),
            color = PryInk, fontSize = 48.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.015).em
        )

        // The email field's keyboard action is Next and the password field's is Done.
        PryField(state.email, vm::onEmail, label = stringResource(R.string.email),
            placeholder = stringResource(R.string.email_placeholder),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            testTag = "email")
        Spacer(Modifier.height(14.dp))
        PryField(state.password, vm::onPassword, label = stringResource(R.string.password),
            placeholder = stringResource(R.string.password_placeholder), isPassword = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            testTag = "password")

        // Nothing is drawn here when state.error is null.
        state.error?.let {
            Text(it, Modifier.padding(top = 10.dp), color = PryDanger, fontSize = 13.sp)
        }

        Spacer(Modifier.height(28.dp))
        // While state.loading is true, the label switches to the loading string and enabled is
        // passed as false.
        PryPill(
            stringResource(if (state.loading) R.string.login_loading else R.string.login_action),
            onClick = vm::login, modifier = Modifier.fillMaxWidth(), enabled = !state.loading,
            testTag = "submit"
        )
        Spacer(Modifier.height(16.dp))
        PryGhost(stringResource(R.string.get_account), onClick = onRegister)
    }
}
