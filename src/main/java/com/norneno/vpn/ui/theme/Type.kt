package com.norneno.vpn.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * The system font at the sizes the screens use; bodyLarge is the input text of PryField.
 */
val PryTypography = Typography(
    bodyLarge = TextStyle(fontSize = 17.sp, letterSpacing = (-0.022).em),
    bodyMedium = TextStyle(fontSize = 15.sp),
    titleLarge = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.SemiBold),
)
