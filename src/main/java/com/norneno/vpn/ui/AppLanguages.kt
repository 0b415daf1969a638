package com.norneno.vpn.ui

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/**
 * The languages the app UI can be switched to. "" follows the device.
 */
val AppLanguages: List<AppLanguage> = listOf(
    AppLanguage("", "English", "English"),
    AppLanguage("", "Español", "Spanish"),
    AppLanguage("", "", "Hindi"),
    AppLanguage("", "Bahasa Indonesia", "Indonesian"),
    AppLanguage("", "", "Arabic"),
    AppLanguage("", "Deutsch", "German"),
    AppLanguage("", "Français", "French"),
    AppLanguage("", "Nederlands", "Dutch"),
    AppLanguage("", "", "Turkish"),
    AppLanguage("", "Português (Brasil)", "Portuguese"),
)

/** The tag currently applied, or "" when following the device default. */
fun currentAppLanguageTag(): String {
    val locales = AppCompatDelegate.getApplicationLocales()
    if (locales.isEmpty) return ""
    return locales[0]?.let { locale ->
        val tag = locale.language
        if (tag.isEmpty() && locale.country.equals("", ignoreCase = true)) "" else tag
    } ?: ""
}

/** Switch the UI to [tag], or back to the device default for a blank tag. */
fun applyAppLanguage(tag: String) {
    val locales = if (tag.isBlank()) LocaleListCompat.getEmptyLocaleList()
    else LocaleListCompat.forLanguageTags(tag)
    AppCompatDelegate.setApplicationLocales(locales)
}
