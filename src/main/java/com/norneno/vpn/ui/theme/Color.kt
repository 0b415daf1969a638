/*
 * Fixed palette of fully opaque (alpha FF) ARGB colors, some of which Theme.kt maps into the
 * Material dark scheme.
 */
package com.norneno.vpn.ui.theme

import androidx.compose.ui.graphics.Color

val PryBlack = Color(0xFF000000)
val PryInk = Color(0xFFF5F5F7)        // primary text — near-white
val PryGray = Color(0xFF86868B)       // secondary
val PryGray2 = Color(0xFF6E6E73)      // tertiary

val PryBlue = Color(0xFF0071E3)       // accent
val PryBlueHover = Color(0xFF0077ED)
val PryCyan = Color(0xFF3AD4C7)
val PryLink = Color(0xFF2997FF)

val PrySurface = Color(0xFF1C1C1E)
val PrySurface2 = Color(0xFF2C2C2E)
val PryLine = Color(0xFF3A3A3C)

/**
 * Feeds the scheme's error role; green and orange are not part of the scheme.
 */
val PryDanger = Color(0xFFFF453A)
val PryGreen = Color(0xFF30D158)
val PryOrange = Color(0xFFFF9F0A)
