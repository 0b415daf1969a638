package com.norneno.vpn.ui

import com.norneno.vpn.di.AppContainer

/**
 * Returns false when no session is stored or the account fetch fails.
 */
internal suspend fun bootLoggedIn(container: AppContainer): Boolean {
    if (!container.auth.isLoggedIn) return false

    // A stored session only counts if the account can still be fetched; otherwise it is dropped.
    return runCatching { container.auth.me() }.onFailure {
        container.auth.logout()
    }.isSuccess
}
