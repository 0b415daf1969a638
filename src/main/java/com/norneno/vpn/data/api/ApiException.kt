/*
 * Carries API failures with an optional server error code and HTTP status, and turns any throwable
 * into a localized string by checking the code first, then the status, then the message.
 */
package com.norneno.vpn.data.api

import android.content.Context
import com.norneno.vpn.R

/** Error de la API ya traducido a un mensaje legible para humano. */
class ApiException(
    message: String,
    val code: String? = null,
    val httpStatus: Int? = null,
) : Exception(message)

/**
 * Any throwable that is not an ApiException is shown with the network error string.
 */
fun Throwable.userMessage(context: Context): String {
    val res = context.resources
    return when (this) {
        is ApiException -> when (code) {
            "invalid_credentials" -> res.getString(R.string.err_credentials)
            "email_taken" -> res.getString(R.string.err_conflict)
            "conflict" -> res.getString(R.string.err_conflict)
            "node_unavailable", "node_full" -> res.getString(R.string.err_node)
            "no_iface" -> res.getString(R.string.err_no_iface)
            else -> when (httpStatus) {
                // Reached only for a null or unmatched code: status 403 gives err_forbidden, while
                // status 500 falls back to a non-blank message or else err_generic with 500, using
                // 0 when the status is null.
                401 -> res.getString(R.string.err_credentials)
                403 -> res.getString(R.string.err_forbidden)
                404 -> res.getString(R.string.err_not_found)
                409 -> res.getString(R.string.err_conflict)
                503 -> res.getString(R.string.err_node)
                else -> message?.takeIf { it.isNotBlank() }
                    ?: res.getString(R.string.err_generic, httpStatus ?: 0)
            }
        }
        else -> res.getString(R.string.err_network)
    }
}
