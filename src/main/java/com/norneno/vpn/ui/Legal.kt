package com.norneno.vpn.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.norneno.vpn.BuildConfig

/** The language code the legal pages are requested in, derived from the
 *  current app language tag. */
fun legalLang(): String {
    val t = currentAppLanguageTag()
    return when {
        t.startsWith("pt") -> "pt-BR"
        t.startsWith("in") || t.startsWith("id") -> "id"
        else -> if (t.isBlank()) "en" else t.substringBefore("-")
    }
}

fun privacyUrl(): String =
    "${BuildConfig.LEGAL_BASE_URL}/privacidad.html?lang=${legalLang()}"

fun termsUrl(): String =
    "${BuildConfig.LEGAL_BASE_URL}/terminos.html?lang=${legalLang()}"

fun openWeb(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
