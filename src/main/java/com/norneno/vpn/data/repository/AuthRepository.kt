/*
 * Wraps the account endpoints of ApiClient, turns responses into domain User values and keeps the
 * session token in TokenStore. register and login both save the returned token before mapping the
 * user. logout and deleteAccount clear the token, and isLoggedIn reads the same store. Every
 * response is unwrapped by bodyOrThrow using the shared api.json instance.
 */
package com.norneno.vpn.data.repository

import com.norneno.vpn.data.api.ApiClient
import com.norneno.vpn.data.api.LoginRequest
import com.norneno.vpn.data.api.RegisterRequest
import com.norneno.vpn.data.api.bodyOrThrow
import com.norneno.vpn.data.api.toDomain
import com.norneno.vpn.data.local.TokenStore
import com.norneno.vpn.domain.model.User
import kotlinx.serialization.json.JsonElement

class AuthRepository(
    private val api: ApiClient,
    private val tokens: TokenStore,
) {
    val isLoggedIn: Boolean get() = tokens.isLoggedIn

    suspend fun register(
        email: String,
        password: String,
        plan: String,
        countryCode: String = "",
        purpose: String = "privacy",
    ): User = bodyOrThrow(
        api.api().register(RegisterRequest(email.trim(), password, plan, countryCode, purpose)),
        api.json,
    ).let { res ->
        tokens.token = res.token
        res.user.toDomain()
    }

    suspend fun login(email: String, password: String): User = bodyOrThrow(
        api.api().login(LoginRequest(email.trim(), password)),
        api.json,
    ).let { res ->
        tokens.token = res.token
        res.user.toDomain()
    }

    suspend fun me(): User = bodyOrThrow(api.api().me(), api.json).toDomain()

    /** Returns the full account data export as a JSON string. */
    suspend fun exportAccount(): String =
        bodyOrThrow(api.api().exportMe(), api.json).let {
            // The export body is encoded again as a JsonElement with api.json, so the returned
            // string follows that Json instance's formatting.
            api.json.encodeToString(
                JsonElement.serializer(), it)
        }

    fun logout() = tokens.clear()

    /** Erase the account server-side; clears the local token on success. */
    suspend fun deleteAccount() {
        val r = api.api().deleteMe()
        if (!r.isSuccessful) bodyOrThrow(r, api.json)
        tokens.clear()
    }
}
