/*
 * Shared domain helpers: a fixed plan list, conversion of a two-letter country code to a flag
 * emoji, and a check for an active connection state.
 */
package com.norneno.vpn.domain.model

val DefaultPlans: List<PlanOption> = listOf(
    PlanOption("norneno", "NorneNo", 1, "9,99 €/mes"),
    PlanOption("plus", "Plus", 5, "12,99 €/mes"),
    PlanOption("pro", "Pro", 0, "16,99 €/mes"),
)

fun String.toFlagEmoji(): String {
    val code = trim().uppercase()
    // Input such as "ESP", "e1" or a blank string gives a bullet, while " es" is trimmed and
    // uppercased first.
    if (code.length != 2 || code.any { it !in 'A'..'Z' }) return "•"
    // Letra A-Z -> simbolo indicador regional (U+1F1E6 + offset)
    return String(Character.toChars(Character.codePointAt(code, 0) - 'A'.code + 127462)) +
        String(Character.toChars(Character.codePointAt(code, 1) - 'A'.code + 127462))
}

fun VpnConnectionState.isActive(): Boolean = this is VpnConnectionState.Connected || this is VpnConnectionState.Connecting
