/*
 * Drives the sign-in and sign-up form: each setter copies one field into the immutable
 * AuthFormState held in a StateFlow, and register and login share one submit path. Submit
 * validates locally first and only then launches a coroutine that calls the auth container. On
 * success the returned user is stored in the state until consumeUser clears it, and a failed call
 * becomes a user-facing error message.
 */
package com.norneno.vpn.ui.screens.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.norneno.vpn.PryApp
import com.norneno.vpn.R
import com.norneno.vpn.data.api.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Accès : compte/connexion. */
class AuthViewModel(app: Application) : AndroidViewModel(app) {

    private val auth = (app as PryApp).container.auth

    private val _state = MutableStateFlow(AuthFormState())
    val state: StateFlow<AuthFormState> = _state.asStateFlow()

    /**
     * Editing the email, password or terms consent clears any shown error, while plan, country and
     * purpose edits leave it in place.
     */
    fun onEmail(v: String) { _state.value = _state.value.copy(email = v, error = null) }
    fun onPassword(v: String) { _state.value = _state.value.copy(password = v, error = null) }
    /** @param v code plan. */
    fun onPlan(v: String) { _state.value = _state.value.copy(plan = v) }
    fun onCountry(v: String) { _state.value = _state.value.copy(countryCode = v) }
    fun onPurpose(v: String) { _state.value = _state.value.copy(purpose = v) }

    /** Consentement CGU/Confidentialité : obligatoire à l'inscription. */
    fun onAcceptedTerms(v: Boolean) { _state.value = _state.value.copy(acceptedTerms = v, error = null) }

    fun register() = submit(isRegister = true)
    fun login() = submit(isRegister = false)

    fun consumeUser() { _state.value = _state.value.copy(user = null) }

    /**
     * Checks run in a fixed order (email, then password length, then terms for registration only),
     * and the first failure sets its message and returns without any network call.
     */
    private fun submit(isRegister: Boolean) {
        val s = _state.value
        val email = s.email.trim()
        val app = getApplication<Application>()
        // For example, " a@b " trims to "a@b" and passes, while "ab" fails because only the
        // presence of "@" is checked.
        if (email.isEmpty() || !email.contains("@")) {
            _state.value = s.copy(error = app.getString(R.string.err_email)); return
        }
        // A 7-character password is rejected and an 8-character one passes.
        if (s.password.length < 8) {
            _state.value = s.copy(error = app.getString(R.string.err_password)); return
        }
        if (isRegister && !s.acceptedTerms) {
            _state.value = s.copy(error = app.getString(R.string.err_terms)); return
        }
        viewModelScope.launch {
            _state.value = s.copy(loading = true, error = null)
            try {
                // Login sends only the email and password, while plan, country and purpose are
                // sent only on registration.
                val user = if (isRegister) {
                    auth.register(email, s.password, s.plan, s.countryCode, s.purpose)
                } else {
                    auth.login(email, s.password)
                }
                // This reads _state.value again rather than s, so field edits made during the call
                // are kept.
                _state.value = _state.value.copy(loading = false, user = user)
            } catch (e: Exception) {
                _state.value = _state.value.copy(loading = false, error = e.userMessage(getApplication()))
            }
        }
    }
}
