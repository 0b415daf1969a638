package com.norneno.vpn.ui

/**
 * An app UI language. [tag] is a language tag; the empty tag means "follow the
 * device language". [nativeName] is what the language calls itself; [englishName]
 * is the same name in English.
 */
data class AppLanguage(val tag: String, val nativeName: String, val englishName: String) {
    /** Upper-case primary language part of [tag], or "" for the device default. */
    val code: String
        get() = if (tag.isEmpty()) "" else tag.substringBefore("-").uppercase()
}
