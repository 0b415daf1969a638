/*
 * Stores the login token in encrypted preferences, choosing the backing file once at construction.
 * If the master key or the encrypted file cannot be created, a separate plain file is used, and
 * all token reads and writes go there for the life of this instance.
 */
package com.norneno.vpn.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

/**
 * Persists the JWT in EncryptedSharedPreferences.
 */
class TokenStore(context: Context) {

    private val prefs: SharedPreferences = createPrefs(context.applicationContext)

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) { prefs.edit().putString(KEY_TOKEN, value).apply() }

    /**
     * A stored empty or whitespace-only token counts as logged out.
     */
    val isLoggedIn: Boolean get() = !token.isNullOrBlank()

    fun clear() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    private fun createPrefs(context: Context): SharedPreferences = try {
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        // AES256_SIV is deterministic, so a given key name always maps to the same encrypted
        // entry.
        EncryptedSharedPreferences.create(
            FILE_ENCRYPTED,
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    } catch (e: Exception) {
        // Falls back to plain preferences when the keystore is unavailable.
        context.getSharedPreferences(FILE_FALLBACK, Context.MODE_PRIVATE)
    }

    companion object {
        private const val FILE_ENCRYPTED = "norneno_secure"
        /**
         * A token saved in the fallback file is not read back once the encrypted file can be
         * created again.
         */
        private const val FILE_FALLBACK = "norneno_secure_fallback"
        private const val KEY_TOKEN = "jwt"
    }
}
