package com.norneno.vpn.ui

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/**
 * The languages the app UI can be switched to. "" follows the device.
 */
val AppLanguages: List<AppLanguage> = listOf(
    AppLanguage("en", "English", "English"),
    AppLanguage("es", "Español", "Spanish"),
    AppLanguage("hi", "हिन्दी", "Hindi"),
    AppLanguage("in", "Bahasa Indonesia", "Indonesian"),
    AppLanguage("ar", "العربية", "Arabic"),
    AppLanguage("de", "Deutsch", "German"),
    AppLanguage("fr", "Français", "French"),
    AppLanguage("nl", "Nederlands", "Dutch"),
    AppLanguage("tr", "Türkçe", "Turkish"),
    AppLanguage("pt-BR", "Português (Brasil)", "Portuguese"),
)

/** The tag currently applied, or "" when following the device default. */
fun currentAppLanguageTag(): String {
    val locales = AppCompatDelegate.getApplicationLocales()
    if (locales.isEmpty) return ""
    return locales[0]?.let { locale ->
        val tag = locale.language
        if (tag == "pt" && locale.country.equals("BR", ignoreCase = true)) "pt-BR" else tag
    } ?: ""
}

/** Switch the UI to [tag], or back to the device default for a blank tag. */
fun applyAppLanguage(tag: String) {
    val locales = if (tag.isBlank()) LocaleListCompat.getEmptyLocaleList()
    else LocaleListCompat.forLanguageTags(tag)
    AppCompatDelegate.setApplicationLocales(locales)
}
