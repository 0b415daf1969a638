/*
 * Holds account screen state as one immutable value; the defaults describe a screen that is
 * loading, with no user, error or export payload.
 */
package com.norneno.vpn.ui.screens.account

import com.norneno.vpn.domain.model.User

data class AccountUi(
    val user: User? = null,
    val loading: Boolean = true,
    val error: String? = null,
    val baseUrl: String = "",
    val loggedOut: Boolean = false,
    val confirmDelete: Boolean = false,
    val deleting: Boolean = false,
    val exporting: Boolean = false,
    val exportPayload: String? = null
)
