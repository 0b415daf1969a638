/*
 * Reusable Compose pieces that draw the app's own look: a logo, buttons, a text field, plan cards,
 * a load meter, the connect ring and simple container and message blocks. Each function is
 * stateless apart from remembered interaction sources and one infinite animation. Callers own
 * every value shown and get changes back only through callbacks such as onClick, onValueChange and
 * onSelect. Colours and text sizes come from the theme constants, and labels come from string
 * resources. PryMessage builds its action from PryGhost.
 */
package com.norneno.vpn.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.norneno.vpn.R
import com.norneno.vpn.domain.model.PlanOption
import com.norneno.vpn.domain.model.VpnConnectionState
import com.norneno.vpn.ui.theme.PryBlue
import com.norneno.vpn.ui.theme.PryBlueHover
import com.norneno.vpn.ui.theme.PryCyan
import com.norneno.vpn.ui.theme.PryDanger
import com.norneno.vpn.ui.theme.PryGray
import com.norneno.vpn.ui.theme.PryGreen
import com.norneno.vpn.ui.theme.PryInk
import com.norneno.vpn.ui.theme.PryLine
import com.norneno.vpn.ui.theme.PryOrange
import com.norneno.vpn.ui.theme.PrySurface
import com.norneno.vpn.ui.theme.PryTypography

/** PRY mark — concentric target; the colour tints the whole mark. */
@Composable
fun PryLogo(size: Dp = 48.dp, color: Color = PryCyan) {
    Canvas(Modifier.size(size)) {
        // `size` here is the Dp parameter, not the canvas size
        val stroke = size.toPx() * 0.08f
        // The stroke is centred on this radius, so its outer edge lies half a stroke inside the
        // canvas. At 48dp the radius is 24 - 3.84 = 20.16dp, so the outer edge sits at 22.08dp.
        drawCircle(
            color = color,
            radius = size.toPx() / 2f - stroke,
            style = Stroke(width = stroke),
        )
        // A filled centre dot at 14% of the diameter, which is 6.72dp at 48dp.
        drawCircle(color = color, radius = size.toPx() * 0.14f)
    }
}

/** Capsule button filled in blue; dimmed when disabled. */
@Composable
fun PryPill(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    large: Boolean = true,
    testTag: String? = null,
) {
    // Remembered so one source survives recomposition; the same source is handed to clickable so
    // press state reflects real touches.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // The disabled check comes first. A disabled clickable reports no presses anyway, so the hover
    // colour only shows when enabled.
    val bg = when {
        !enabled -> PryBlue.copy(alpha = 0.35f)
        pressed -> PryBlueHover
        else -> PryBlue
    }
    val height = if (large) 48.dp else 36.dp
    // Modifier order matters here: the tag covers the whole pill, the clip comes before the
    // background so the fill is rounded, and the padding comes after clickable so the padded area
    // is still tappable.
    Box(
        modifier = modifier
            .then(if (testTag != null) Modifier.testTag(testTag) else Modifier)
            .graphicsLayer { alpha = if (enabled) 1f else 0.7f }
            .height(height)
            .clip(CircleShape)
            .background(bg)
            .clickable(interactionSource = interaction, indication = null, enabled = enabled, onClick = onClick)
            .padding(horizontal = if (large) 22.dp else 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = Color.White,
            fontSize = if (large) 17.sp else 14.sp,
            letterSpacing = (-0.022).em,
        )
    }
}

/** Text-only link button (no chrome). */
@Composable
fun PryGhost(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // With indication = null there is no ripple, so the only visual state is the blue or gray
    // colour.
    val interaction = remember { MutableInteractionSource() }
    // The padding comes after clickable, so the 8dp margin also enlarges the tap target.
    Text(
        text,
        modifier = modifier
            .clickable(interactionSource = interaction, indication = null, enabled = enabled, onClick = onClick)
            .padding(8.dp),
        color = if (enabled) PryBlue else PryGray,
        fontSize = 17.sp,
        letterSpacing = (-0.022).em,
    )
}

/** Labelled single-line field — flat surface, 12dp radius, 1dp border. */
@Composable
fun PryField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String = "",
    isPassword: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    testTag: String? = null,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Text(label, color = PryInk, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 8.dp))
        // The field is clipped, filled and bordered with the same 12dp shape so the border follows
        // the rounded fill. The 14dp padding insets the text, and the optional test tag is applied
        // last to the field itself.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(PrySurface)
                .border(1.dp, PryLine, RoundedCornerShape(12.dp))
                .padding(horizontal = 14.dp)
                .then(if (testTag != null) Modifier.testTag(testTag) else Modifier),
            textStyle = PryTypography.bodyLarge.copy(color = PryInk),
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
            cursorBrush = SolidColor(PryBlue),
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The placeholder shows only while the value is empty. It is drawn before
                    // inner(), so the cursor renders over it.
                    if (value.isEmpty()) {
                        Text(placeholder, color = PryGray, fontSize = 17.sp)
                    }
                    inner()
                }
            },
        )
    }
}

/** Row of selectable plan cards: title, device count, free price and the old price struck through. */
@Composable
fun PlanPicker(
    plans: List<PlanOption>,
    selectedId: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each card takes weight 1f, so all plans share the row equally. With three plans, each card
    // is (row width - 20dp) / 3.
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        plans.forEach { plan ->
            val selected = plan.id == selectedId
            // Selection is not stored here. A tap only calls onSelect with the plan id, and the
            // highlight changes once the caller passes that id back as selectedId.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(18.dp))
                    .background(PrySurface)
                    .border(
                        width = if (selected) 2.dp else 1.dp,
                        color = if (selected) PryBlue else PryLine,
                        shape = RoundedCornerShape(18.dp),
                    )
                    .clickable { onSelect(plan.id) }
                    .padding(horizontal = 12.dp, vertical = 16.dp),
            ) {
                Text(plan.title, color = PryInk, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Text(
                    when {
                        // A count of zero or less reads as unlimited and exactly 1 uses the
                        // singular string. Any other count, for example 5, is formatted into
                        // plan_devices.
                        plan.deviceCount <= 0 -> stringResource(R.string.plan_unlimited)
                        plan.deviceCount == 1 -> stringResource(R.string.plan_device_one)
                        else -> stringResource(R.string.plan_devices, plan.deviceCount)
                    },
                    color = PryGray,
                    fontSize = 12.sp,
                )
                Spacer(Modifier.height(10.dp))
                // The price line is the same plan_free string for every plan; the plan's own `was`
                // text appears struck through beneath it.
                Text(stringResource(R.string.plan_free), color = PryInk, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    plan.was,
                    color = PryGray,
                    fontSize = 11.sp,
                    style = TextStyle(textDecoration = TextDecoration.LineThrough),
                )
            }
        }
    }
}

/** Three-step load meter (green / amber / red) from fill fraction 0.0–1.0. */
@Composable
fun LoadBar(load: Double, modifier: Modifier = Modifier) {
    // Out-of-range input is clamped, so 1.3 draws as a full red bar and -0.2 as empty.
    val clamped = load.coerceIn(0.0, 1.0).toFloat()
    // Boundary values fall into the higher band: 0.3 is green, 0.45 is orange, and 0.75 or more is
    // red.
    val color = when {
        clamped < 0.45f -> PryGreen
        clamped < 0.75f -> PryOrange
        else -> PryDanger
    }
    // This is the gray track, a fixed 56dp by 4dp capsule that the coloured fill sits inside.
    Box(
        modifier = modifier
            .width(56.dp)
            .height(4.dp)
            .clip(CircleShape)
            .background(PryLine),
        contentAlignment = Alignment.TopStart,
    ) {
        // The fill width is a fraction of the track with a 4% floor, so a load of 0 still shows a
        // 2.24dp sliver in green.
        Box(
            modifier = Modifier
                .fillMaxWidth(clamped.coerceAtLeast(0.04f))
                .height(4.dp)
                .clip(CircleShape)
                .background(color),
        )
    }
}

/**
 * Central connect button: cyan ring when connected, a spinning arc while connecting
 * or disconnecting, dimmed ink otherwise.
 */
@Composable
fun ConnectRing(
    state: VpnConnectionState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any state other than the three named ones is treated as idle, giving a dimmed ring and the
    // connect label.
    val connected = state is VpnConnectionState.Connected
    val busy = state is VpnConnectionState.Connecting || state is VpnConnectionState.Disconnecting

    // The transition runs whatever the state, but sweep is read only when busy.
    val spin = rememberInfiniteTransition(label = "ring")
    // The value goes linearly from 0 to 360 in 1400ms and then jumps back to 0, so the arc turns
    // once every 1.4s at constant speed.
    val sweep by spin.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1400, easing = LinearEasing), RepeatMode.Restart),
        label = "sweep",
    )
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()

    val ringColor = when {
        connected -> PryCyan
        busy -> PryBlue
        else -> PryInk.copy(alpha = 0.55f)
    }
    val label = when (state) {
        is VpnConnectionState.Connected -> stringResource(R.string.disconnect)
        is VpnConnectionState.Connecting -> stringResource(R.string.connecting)
        is VpnConnectionState.Disconnecting -> stringResource(R.string.closing)
        else -> stringResource(R.string.connect)
    }

    Box(
        modifier = modifier
            .size(240.dp)
            .graphicsLayer {
                // The press scale is applied in the graphics layer, so shrinking to 97% does not
                // change layout.
                val s = if (pressed) 0.97f else 1f
                scaleX = s; scaleY = s
            }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The canvas matches the 240dp box, so minDimension below is 240dp in pixels.
        Canvas(Modifier.size(240.dp)) {
            val stroke = 3.5.dp.toPx()
            // Half the stroke keeps the stroke inside the canvas, and the extra 8dp leaves a
            // margin around it.
            val inset = stroke / 2 + 8.dp.toPx()
            // With 240dp this gives 240 - 2 × (1.75 + 8) = 220.5dp. tl and sz form the square the
            // arc is drawn in, which matches the centred circle of radius arcSize / 2, so the arc
            // lies exactly on the ring.
            val arcSize = this.size.minDimension - inset * 2
            val tl = Offset(inset, inset)
            val sz = Size(arcSize, arcSize)

            // A faint cyan disc fills the ring only when connected.
            drawCircle(
                color = if (connected) PryCyan.copy(alpha = 0.08f) else Color.Transparent,
                radius = arcSize / 2,
            )
            // While busy the full ring fades to 18% alpha, leaving the cyan arc as the moving
            // highlight.
            drawCircle(
                color = ringColor.copy(alpha = if (busy) 0.18f else 1f),
                radius = arcSize / 2,
                style = Stroke(width = stroke),
            )
            if (busy) {
                // Angle 0 points to 3 o'clock and angles run clockwise. Subtracting 90 starts the
                // 86° arc at 12 o'clock when sweep is 0.
                drawArc(
                    color = PryCyan,
                    startAngle = sweep - 90f, sweepAngle = 86f, useCenter = false,
                    topLeft = tl, size = sz,
                    style = Stroke(width = stroke, cap = StrokeCap.Round),
                )
            }
            // The centre dot's radius is 7% of the canvas, about 16.8dp at 240dp.
            drawCircle(if (connected) PryCyan else ringColor, radius = this.size.minDimension * 0.07f)
        }
        // The top padding is part of the centred block, so the label lands roughly 48dp below
        // centre, under the dot.
        Text(
            label,
            color = PryInk,
            fontSize = 21.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = (-0.022).em,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 96.dp),
        )
    }
}

/** Grouped section card — rounded surface block (no border, no shadow). */
@Composable
fun GroupCard(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(20.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    // The clip comes before the background so the fill is rounded, and the padding comes after so
    // content is inset inside the coloured area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(PrySurface)
            .padding(contentPadding),
    ) { content() }
}

/** Small centred message block with an optional blue text action. */
@Composable
fun PryMessage(
    message: String,
    modifier: Modifier = Modifier,
    action: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp, horizontal = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = PryGray, fontSize = 15.sp, textAlign = TextAlign.Center)
        // The action appears only when both a non-blank label and a callback are given; if either
        // is missing, only the message shows.
        if (!action.isNullOrBlank() && onAction != null) {
            Spacer(Modifier.height(4.dp))
            // This reuses the text-link button with its default enabled state.
            PryGhost(action, onAction)
        }
    }
}
