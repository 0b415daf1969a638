/*
 * Fetches the API's meta data once, when the view model is created, and publishes a formatted
 * status line through a read-only state flow. The screen observes ui, and only the init coroutine
 * writes the private mutable flow.
 */
package com.norneno.vpn.ui.screens.welcome

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.norneno.vpn.PryApp
import com.norneno.vpn.R
import com.norneno.vpn.data.api.bodyOrThrow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Loads a one-line network status from the API's meta endpoint; failures leave the line empty. */
internal class WelcomeViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * The cast requires the application to be PryApp, or construction throws.
     */
    private val api = (app as PryApp).container.api
    private val _ui = MutableStateFlow(WelcomeUi())
    val ui = _ui.asStateFlow()

    init {
        viewModelScope.launch {
            runCatching {
                val meta = bodyOrThrow(api.api().meta(), api.json)
                // A missing network block ends the coroutine without touching the line.
                val n = meta.network ?: return@launch
                // With zero servers the line stays empty; a positive full count appends the demand
                // string, so 12 servers, 4 countries and full 1 produce both strings joined.
                if (n.servers > 0) _ui.value = WelcomeUi(
                    getApplication<Application>().getString(R.string.welcome_network, n.servers, n.countries) +
                        if (n.full > 0) getApplication<Application>().getString(R.string.welcome_demand) else ""
                )
            }
        }
    }
}
