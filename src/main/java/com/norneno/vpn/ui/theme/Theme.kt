/*
 * Wraps app content in Material 3 with one dark color scheme and PryTypography. It also resets the
 * host view's keep-screen-on flag after each composition.
 */
package com.norneno.vpn.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView

/**
 * Built once from the palette; there is no light variant, so the system setting has no effect on
 * these colors.
 */
private val Scheme = darkColorScheme(
    primary = PryBlue,
    onPrimary = Color.White,
    secondary = PryCyan,
    onSecondary = PryBlack,
    background = PryBlack,
    onBackground = PryInk,
    surface = PryBlack,             // surfaces are pure black…
    onSurface = PryInk,
    surfaceVariant = PrySurface,    // …the variant is the raised dark gray
    onSurfaceVariant = PryGray,
    error = PryDanger,
    onError = Color.White,
    outline = PryLine,
)

@Composable
fun PryTheme(content: @Composable () -> Unit) {
    // Clear any keep-screen-on flag on the host view.
    val view = LocalView.current
    // Edit mode is the layout preview, where the side effect is skipped.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so a keep-screen-on flag set
        // elsewhere on this view is cleared again at the next recomposition.
        SideEffect { view.keepScreenOn = false }
    }
    MaterialTheme(
        colorScheme = Scheme,
        typography = PryTypography,
        content = content,
    )
}
