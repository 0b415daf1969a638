package com.norneno.vpn.ui.screens.account

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.norneno.vpn.PryApp
import com.norneno.vpn.data.api.userMessage
import com.norneno.vpn.domain.model.VpnConnectionState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Compte / réglages : état connexion, URL API, profil, déconnexion. */
class AccountViewModel(app: Application) : AndroidViewModel(app) {

    private val c = (app as PryApp).container

    private val _ui = MutableStateFlow(AccountUi(baseUrl = c.settings.baseUrl))
    val ui: StateFlow<AccountUi> = _ui.asStateFlow()

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // Each write copies the latest value, so a baseUrl draft typed during the call is
            // kept.
            _ui.value = _ui.value.copy(loading = true, error = null)
            try {
                _ui.value = _ui.value.copy(loading = false, user = c.auth.me())
            } catch (e: Exception) {
                _ui.value = _ui.value.copy(loading = false, error = e.userMessage(getApplication()))
            }
        }
    }

    /**
     * This only edits the draft. Nothing is stored until saveBaseUrl runs.
     */
    fun onBaseUrl(v: String) { _ui.value = _ui.value.copy(baseUrl = v) }

    /** Persiste l'URL API et invalide le client. */
    fun saveBaseUrl() {
        c.settings.baseUrl = _ui.value.baseUrl
        c.api.invalidate()
    }

    /** Déconnexion locale: coupe le tunnel actif puis efface la session. */
    fun logout() {
        // The tunnel is cut before the session is cleared. Only the Connected state triggers a
        // disconnect.
        if (c.vpnState.state.value is VpnConnectionState.Connected) c.vpn.disconnect()
        c.auth.logout()
        _ui.value = _ui.value.copy(loggedOut = true)
    }

    /**
     * Export de compte. Télécharge l'export et le pose dans [AccountUi.exportPayload].
     */
    fun exportAccount() {
        viewModelScope.launch {
            _ui.value = _ui.value.copy(exporting = true, error = null)
            try {
                _ui.value = _ui.value.copy(exporting = false, exportPayload = c.auth.exportAccount())
            } catch (e: Exception) {
                _ui.value = _ui.value.copy(exporting = false, error = e.userMessage(getApplication()))
            }
        }
    }

    /**
     * Clearing exportPayload means each export result is delivered once.
     */
    fun consumeExport() { _ui.value = _ui.value.copy(exportPayload = null) }

    /** Ouvre le dialog de confirmation. */
    fun askDelete() { _ui.value = _ui.value.copy(confirmDelete = true, error = null) }

    fun cancelDelete() { _ui.value = _ui.value.copy(confirmDelete = false) }

    /**
     * Suppression du compte. Coupe le tunnel s'il est actif, supprime le compte,
     * et signale [AccountUi.loggedOut] pour renvoyer au parcours Auth.
     */
    fun deleteAccount() {
        viewModelScope.launch {
            _ui.value = _ui.value.copy(deleting = true, error = null)
            try {
                // The tunnel is disconnected before the delete call, so a failed deletion still
                // leaves it down.
                if (c.vpnState.state.value is VpnConnectionState.Connected) c.vpn.disconnect()
                c.auth.deleteAccount()
                _ui.value = _ui.value.copy(deleting = false, loggedOut = true)
            } catch (e: Exception) {
                // On failure the confirmation dialog closes and loggedOut stays false, so the user
                // remains on this screen.
                _ui.value = _ui.value.copy(
                    deleting = false,
                    confirmDelete = false,
                    error = e.userMessage(getApplication())
                )
            }
        }
    }
}
