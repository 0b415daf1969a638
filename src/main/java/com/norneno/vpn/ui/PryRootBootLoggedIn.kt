package com.norneno.vpn.ui

import com.norneno.vpn.di.AppContainer
import kotlinx.coroutines.CancellationException

/**
 * Returns false when no session is stored or the account fetch fails.
 */
internal suspend fun bootLoggedIn(container: AppContainer): Boolean {
    if (!container.auth.isLoggedIn) return false

    // A stored session only counts if the account can still be fetched; otherwise it is dropped.
    // A cancelled check says nothing of the session, so it keeps it and passes the cancellation on.
    return runCatching { container.auth.me() }.onFailure {
        if (it is CancellationException) throw it
        container.auth.logout()
    }.isSuccess
}
